/*
 * Builds the timeline cells for one day from a day offset, an hour offset and an interval in
 * minutes. The constructor first stores these and the day's start and end Unix times from
 * TimeUtil, then builds the cells. TimeUtil.getTimeLineUnixTimes returns a triple per cell, read
 * as start, display and end time in that order. The finished list goes to EpgTimeLineAdapter,
 * which sizes cells from these times.
 */
package com.evvitix.ixonosott.temp1.epg;

import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeLineData {

    public static final String TAG = TimeLineData.class.getSimpleName();

    /**
     * Replaced in the constructor by the list that makeTimeLineData builds.
     */
    private List<TimeLineItemData> mTimeLineData = new ArrayList<>();
    private int mHoursOffset; // In hours
    private int mCapInMinutes; // In minutes
    private int mDayOffset; // In days
    private long mStartDate; // Unix time of starting date
    private long mEndDate; // Unix time of ending date

    public TimeLineData(int dayOffset, int hourOffset, int capIntervalInMinutes) {
        mDayOffset = dayOffset;
        mHoursOffset = hourOffset;
        mCapInMinutes = capIntervalInMinutes;
        mStartDate = TimeUtil.getDayStartUnixTime(mDayOffset);
        mEndDate = TimeUtil.getDayEndUnixTime(mDayOffset, mHoursOffset);

        // Runs last because makeTimeLineData reads the offsets and the interval stored above.
        mTimeLineData = makeTimeLineData();
    }

    public long getStartDate(){
        return mStartDate;
    }

    public long getEndDate(){
        return mEndDate;
    }

    public int getDayOffset(){
        return mDayOffset;
    }

    public List<TimeLineItemData> getTimeLineData () {
        return mTimeLineData;
    }

    private List<TimeLineItemData> makeTimeLineData() {
        List<TimeLineItemData> out = new ArrayList<>();

        List<long[]> timeLab = TimeUtil.getTimeLineUnixTimes(mDayOffset, mHoursOffset, mCapInMinutes);

        for (long[] element : timeLab) {
            TimeLineItemData data = new TimeLineItemData();
            data.setStartTime(element[0]);
            data.setDisplayTime(element[1]);
            data.setEndTime(element[2]);

            out.add(data);
        }

        // The first and last cells get START and END only when there are at least two; a single
        // cell stays MIDDLE and is sized from start to end.
        if (out.size() > 1) {
            out.get(0).setViewType(TimeLineItemData.ViewTypes.START);
            out.get(out.size() - 1).setViewType(TimeLineItemData.ViewTypes.END);
        }

        return out;
    }
}
