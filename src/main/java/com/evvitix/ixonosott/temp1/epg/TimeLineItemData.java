/*
 * Mutable record for one timeline cell: three Unix times, which the adapter compares in seconds by
 * dividing by 3600, and a view type that picks the cell's layout and its width rule.
 */
package com.evvitix.ixonosott.temp1.epg;

public class TimeLineItemData {

    /**
     * The adapter uses the ordinal as a RecyclerView view type and turns it back with values().
     */
    public enum ViewTypes {
        START,
        MIDDLE,
        END
    }

    /**
     * MIDDLE by default; TimeLineData changes only the first and last cells.
     */
    private ViewTypes mViewType = ViewTypes.MIDDLE;
    private long mDisplayTime;
    private long mStartTime;
    private long mEndTime;

    public TimeLineItemData() {
    }

    public void setDisplayTime(final long displayTime) {
        mDisplayTime = displayTime;
    }

    public long getDisplayTime() {
        return mDisplayTime;
    }

    public void setStartTime(final long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setEndTime(final long endTime) {
        mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setViewType(ViewTypes viewType) {
        mViewType = viewType;
    }

    public ViewTypes getViewType() {
        return mViewType;
    }
}
