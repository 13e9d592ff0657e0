/*
 * Holds the resource ids that describe one settings entry (title, body text, link, and an id
 * naming the action to run) and carries them between screens as a Parcelable. Every field starts
 * at -1, which the settings list reads as "not set" when it decides what a tap does. The Parcel
 * constructor and writeToParcel handle the four ints in one fixed order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.evvitix.ixonosott.temp1.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingData implements Parcelable {

    public static final String TAG = "SettingData";

    /**
     * -1 means unset; SettingsFragment compares these fields with -1 to choose between an action,
     * a content screen, a link or logging out.
     */
    private int mTitleResId = -1;
    private int mContentResId = -1;
    private int mContentUrlResId = -1;
    private int mContentActivityId = -1;

    public SettingData() {
    }

    /**
     * Reads the ints in exactly the order writeToParcel writes them; reordering one side alone
     * would put each value in the wrong field.
     */
    protected SettingData(Parcel in) {
        mTitleResId = in.readInt();
        mContentResId = in.readInt();
        mContentUrlResId = in.readInt();
        mContentActivityId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mTitleResId);
        parcel.writeInt(mContentResId);
        parcel.writeInt(mContentUrlResId);
        parcel.writeInt(mContentActivityId);
    }

    /**
     * Android looks up this static field to rebuild a SettingData from an intent extra or a
     * Bundle.
     */
    public static final Creator<SettingData> CREATOR = new Creator<SettingData>() {
        @Override
        public SettingData createFromParcel(Parcel in) {
            return new SettingData(in);
        }

        @Override
        public SettingData[] newArray(int size) {
            return new SettingData[size];
        }
    };

    public void setTitleResId(int titleResId) {
        mTitleResId = titleResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public void setContentResId(int contentResId) {
        mContentResId = contentResId;
    }

    public int getContentResId() {
        return mContentResId;
    }

    public int getContentUrlResId() {
        return mContentUrlResId;
    }

    public void setContentUrlResId(int contentUrlResId) {
        mContentUrlResId = contentUrlResId;
    }

    public int getContentActivityId() {
        return mContentActivityId;
    }

    public void setContentActivityId(int contentActivityId) {
        mContentActivityId = contentActivityId;
    }
}
