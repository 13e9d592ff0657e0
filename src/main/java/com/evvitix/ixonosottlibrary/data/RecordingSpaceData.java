package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A model class for representing information of recording space object.
 */
public class RecordingSpaceData implements Parcelable {
    /**
     * equals() is not overridden here, so instances compare by identity.
     */
    public static final String TAG = "RecordingSpaceData";

    /**
     * The total is held as whole hours, but free hours is a float, so a partial value such as 2.5
     * can be kept. -1 in either one means not set.
     */
    private int mHoursTotal = -1;
    private float mHoursFree = -1;
    private String mMaxRetentionDescription = "";
    private int mMaxRetentionHours = -1;
    /**
     * Starts empty and non-null. The parcel constructor fills this same instance.
     */
    private List<ExpirationWindowData> mExpirationWindows = new ArrayList<>();

    public RecordingSpaceData() {
    }

    /**
     * Reads in the order writeToParcel() writes. Free hours must be read with readFloat() to match
     * writeFloat().
     */
    protected RecordingSpaceData(Parcel in) {
        mHoursTotal = in.readInt();
        mHoursFree = in.readFloat();
        mMaxRetentionDescription = in.readString();
        mMaxRetentionHours = in.readInt();
        in.readTypedList(mExpirationWindows, ExpirationWindowData.CREATOR);
    }

    public static final Creator<RecordingSpaceData> CREATOR = new Creator<RecordingSpaceData>() {
        @Override
        public RecordingSpaceData createFromParcel(Parcel in) {
            return new RecordingSpaceData(in);
        }

        @Override
        public RecordingSpaceData[] newArray(int size) {
            return new RecordingSpaceData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the parcel constructor.
        dest.writeInt(mHoursTotal);
        dest.writeFloat(mHoursFree);
        dest.writeString(mMaxRetentionDescription);
        dest.writeInt(mMaxRetentionHours);
        dest.writeTypedList(mExpirationWindows);
    }

    /**
     * Sets Free space in recording space in hours.
     *
     * @param hours to set
     */
    public void setHoursFree(float hours) {
        mHoursFree = hours;
    }

    /**
     * Returns Free space in recording space in hours.
     *
     * @return free space in hours
     */
    public float getHoursFree() {
        return mHoursFree;
    }

    /**
     * Sets total amount of recording space in hours.
     *
     * @param hours to set
     */
    public void setHoursTotal(int hours) {
        mHoursTotal = hours;
    }

    /**
     * Returns total amount of recording space in hours.
     *
     * @return total space in hours
     */
    public int getHoursTotal() {
        return mHoursTotal;
    }

    /**
     * Sets expiration window objects of this recording space.
     *
     * @param list to set
     */
    public void setExpirationWindows(List<ExpirationWindowData> list) {
        // Keeps the caller's list instance without copying, so later changes to that list show up
        // here.
        mExpirationWindows = list;
    }

    /**
     * Returns expiration window objects of this recording space.
     *
     * @return list of expiration windows of recording space
     */
    public List<ExpirationWindowData> getExpirationWindows() {
        return mExpirationWindows;
    }

    /**
     * Sets description of max retention of recording space.
     *
     * @param description to set
     */
    public void setMaxRetentionDescription(String description) {
        mMaxRetentionDescription = description;
    }

    /**
     * Returns description of max retention of recording space.
     *
     * @return max retention description
     */
    public String getMaxRetentionDescription() {
        return mMaxRetentionDescription;
    }

    /**
     * Sets number of hours of max retention of recording space.
     *
     * @param hours to set
     */
    public void setMaxRetentionHours(int hours) {
        mMaxRetentionHours = hours;
    }

    /**
     * Returns number of hours of max retention of recording space.
     *
     * @return max retention in hours
     */
    public int getMaxRetentionHours() {
        return mMaxRetentionHours;
    }

}
