/*
 * Carries a schedule of programs plus summary values: last update, languages, program count, first
 * start and last end. It answers which program is on now, which comes next, and which starts at a
 * given time. The summary longs and the count default to -1, and both lists start empty. Lookups
 * scan mProgramsData in list order, relying on ProgramData.isOnGoing and getStartTime, and the
 * index methods feed getNextProgram. Parcelling writes and reads the fields in one fixed order,
 * with the programs last as a typed list.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EpgData implements Parcelable {
    public static final String TAG = "EpgData";
    private long mLastUpdate, mFirstProgramStartDate, mLastProgramEndTime;
    private List<String> mLanguages;
    private int mProgramCount;

    private List<ProgramData> mProgramsData;

    public EpgData() {
        mLastUpdate = -1L;
        mLanguages = new ArrayList<>();
        mProgramCount = -1;
        mFirstProgramStartDate = -1L;
        mLastProgramEndTime = -1L;

        mProgramsData = new ArrayList<>();
    }

    /**
     * Must read in exactly the order writeToParcel writes: update time, languages, count, first
     * start, last end, then programs through ProgramData.CREATOR.
     */
    private EpgData(Parcel pIn) {
        mLastUpdate = pIn.readLong();
        mLanguages = new ArrayList<>();
        pIn.readStringList(mLanguages);
        mProgramCount = pIn.readInt();
        mFirstProgramStartDate = pIn.readLong();
        mLastProgramEndTime = pIn.readLong();

        mProgramsData = new ArrayList<>();
        pIn.readTypedList(mProgramsData, ProgramData.CREATOR);
    }

    public static final Creator<EpgData> CREATOR = new Creator<EpgData>() {
        @Override
        public EpgData createFromParcel(Parcel pIn) {
            return new EpgData(pIn);
        }

        @Override
        public EpgData[] newArray(int pSize) {
            return new EpgData[pSize];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        pDest.writeLong(mLastUpdate);
        pDest.writeStringList(mLanguages);
        pDest.writeInt(mProgramCount);
        pDest.writeLong(mFirstProgramStartDate);
        pDest.writeLong(mLastProgramEndTime);
        pDest.writeTypedList(mProgramsData);
    }

    public void setLastUpdate(long pLastUpdate) { mLastUpdate = pLastUpdate; }
    public long getLastUpdate() { return mLastUpdate; }
    public void setProgramCount(int pProgramCount) { this.mProgramCount = pProgramCount; }
    public int getProgramCount() { return mProgramCount; }
    public void setFirstProgramStartDate(long pFirstProgramStartDate) {
        this.mFirstProgramStartDate = pFirstProgramStartDate; }
    public long getFirstProgramStartDate() { return mFirstProgramStartDate; }
    public void setLastProgramEndTime(long pLastProgramEndTime) {
        this.mLastProgramEndTime = pLastProgramEndTime; }
    public long getLastProgramEndTime() { return mLastProgramEndTime; }
    public void setLanguages(List<String> pLanguages) { this.mLanguages = pLanguages; }
    public List<String> getLanguages() { return mLanguages; }

    public void setProgramData(List<ProgramData> pProgramsData){ this.mProgramsData = pProgramsData; }
    public List<ProgramData> getProgramData() { return mProgramsData; }

    /**
     * Returns the first entry whose isOnGoing is true. If there is none, or the list is empty, it
     * returns a new empty ProgramData instead of null.
     */
    public ProgramData getCurrentProgram() {
        for(int count = 0; count < mProgramsData.size(); count++){
            ProgramData programData = mProgramsData.get(count);
            if(programData.isOnGoing()){
                return programData;
            }
        }
        return new ProgramData();
    }

    public ProgramData getNextProgram() {
        // Uses the same range check as getNextProgramIndex, so an index of -1 falls through to a
        // new empty ProgramData.
        int count = getNextProgramIndex();
        if(count >= 0 && count < mProgramsData.size()){
            return mProgramsData.get(count);
        }
        return new ProgramData();
    }

    public int getCurrentProgramIndex(){
        for(int count = 0; count < mProgramsData.size(); count++){
            ProgramData programData = mProgramsData.get(count);
            if(programData.isOnGoing()){
                return count;
            }
        }
        return -1;
    }

    public int getNextProgramIndex() {
        // When no program is current, -1 plus 1 gives 0, so the first program counts as next. With
        // 3 programs and the third ongoing, the result 3 is out of range and -1 is returned.
        int count = getCurrentProgramIndex() + 1;
        if(count >= 0 && count < mProgramsData.size()){
            return count;
        }
        return -1;
    }

    public ProgramData getProgramByStartTime(long pStartTime) {
        for(int count = 0; count < mProgramsData.size(); count++){
            ProgramData programData = mProgramsData.get(count);
            // Start times must match exactly. The first match in list order wins, and no match
            // yields an empty ProgramData.
            if(programData.getStartTime() == pStartTime) {
                return programData;
            }
        }
        return new ProgramData();
    }
}
