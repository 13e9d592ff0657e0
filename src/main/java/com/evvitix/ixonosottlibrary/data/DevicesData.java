/*
 * Holds the device-management page: its heading, body text, PIN prompt, when the next uncoupling
 * is allowed, whether a PIN is needed, and two separate device lists for apps and set-top boxes.
 * It is nested inside DeviceFreeData, DeviceListData and DeviceSwapData and is parcelled through
 * its CREATOR. writeToParcel and the private reading constructor share one field order, ending
 * with the apps list and then the set-top box list.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DevicesData implements Parcelable {
    /** FW tag */
    public static final String TAG = DevicesData.class.getSimpleName();

    /** Heading for page. */
    private String mTitle = "";

    /** Body text. */
    private String mBody = "";

    /** Text prompt when PIN Needed. */
    private String mPinConfirmText = "";

    /** Next uncouple allowed time. */
    private long mNextUncoupleAllowedTime = -1;

    /** Confirmation pin needed for uncoupling. */
    private boolean mPinRequiredForUncoupling = false;

    /** List of apps devices data. */
    private List<DeviceData> mAppsArray;

    /** List of Stbs devices data. */
    private List<DeviceData> mStbsArray;

    /**
     * Both lists start empty, so callers can add to getApps and getStbs straight away.
     */
    public DevicesData() {
        mAppsArray = new ArrayList<>();
        mStbsArray = new ArrayList<>();
    }

    /**
     * Reads back in writeToParcel's order; each list is created before readTypedList fills it
     * through DeviceData's CREATOR.
     */
    private DevicesData(Parcel in) {
        mTitle = in.readString();
        mBody = in.readString();
        mPinConfirmText = in.readString();
        mNextUncoupleAllowedTime = in.readLong();
        // The flag is one byte, and any non-zero value reads as true.
        mPinRequiredForUncoupling = in.readByte() != 0;
        mAppsArray = new ArrayList<>();
        in.readTypedList(mAppsArray, DeviceData.CREATOR);
        mStbsArray = new ArrayList<>();
        in.readTypedList(mStbsArray, DeviceData.CREATOR);
    }

    public static final Creator<DevicesData> CREATOR = new Creator<DevicesData>() {
        @Override
        public DevicesData createFromParcel(Parcel in) {
            return new DevicesData(in);
        }

        @Override
        public DevicesData[] newArray(int size) {
            return new DevicesData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mBody);
        dest.writeString(mPinConfirmText);
        dest.writeLong(mNextUncoupleAllowedTime);
        dest.writeByte((byte) (mPinRequiredForUncoupling ? 1 : 0));
        // The apps list goes before the set-top boxes; swapping these two lines without swapping
        // the matching reads would put each device into the other list.
        dest.writeTypedList(mAppsArray);
        dest.writeTypedList(mStbsArray);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getBody() {
        return mBody;
    }

    public void setPinConfirmText(String pinconfirmText) {
        this.mPinConfirmText = pinconfirmText;
    }

    public String getPinConfirmText() {
        return mPinConfirmText;
    }

    public void setNextUncoupleAllowedTime(long nextUncoupleAllowedTime) {
        this.mNextUncoupleAllowedTime = nextUncoupleAllowedTime;
    }

    public long getNextUncoupleAllowedTime() {
        return mNextUncoupleAllowedTime;
    }

    public void setPinRequiredForUncoupling(boolean pinRequiredForUncoupling) {
        this.mPinRequiredForUncoupling = pinRequiredForUncoupling;
    }

    public boolean getPinRequiredForUncoupling() {
        return mPinRequiredForUncoupling;
    }

    /**
     * Keeps the list as given, so the caller's list and this object share any later changes.
     */
    public void setApps(List<DeviceData> apps) {
        this.mAppsArray = apps;
    }

    public List<DeviceData> getApps() {
        return mAppsArray;
    }

    public void setStbs(List<DeviceData> stbs) {
        this.mStbsArray = stbs;
    }

    public List<DeviceData> getStbs() {
        return mStbsArray;
    }
}
