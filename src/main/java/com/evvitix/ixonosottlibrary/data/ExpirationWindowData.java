/*
 * Holds a window description and two hour counts and moves them through a Parcel. The no-arg
 * constructor sets the description to an empty string and both counts to -1. The Parcel
 * constructor reads description, hours, then freed hours, matching writeToParcel, and CREATOR uses
 * it to rebuild instances.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpirationWindowData implements Parcelable {
    public static final String TAG = "ExpirationWindowData";
    private String mWindowDescription;
    private int mWindowHours,mWindowHoursFreed;

    public ExpirationWindowData() {
        mWindowDescription = "";
        mWindowHours = -1;
        mWindowHoursFreed = -1;
    }

    /**
     * This field order is the wire format; changing one side without the other shifts every value
     * after the change.
     */
    private ExpirationWindowData(Parcel pIn) {
        mWindowDescription = pIn.readString();
        mWindowHours = pIn.readInt();
        mWindowHoursFreed = pIn.readInt();
    }

    public static final Creator<ExpirationWindowData> CREATOR = new Creator<ExpirationWindowData>() {
        @Override
        public ExpirationWindowData createFromParcel(Parcel pIn) {
            return new ExpirationWindowData(pIn);
        }

        @Override
        public ExpirationWindowData[] newArray(int pSize) {
            return new ExpirationWindowData[pSize];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        pDest.writeString(mWindowDescription);
        // Hours go out as plain ints, so a -1 default survives a round trip unchanged.
        pDest.writeInt(mWindowHours);
        pDest.writeInt(mWindowHoursFreed);
    }

    public void setWindowDescription(String pWindowDescription) {this.mWindowDescription = pWindowDescription;}
    public String getWindowDescription() { return mWindowDescription; }
    public void setWindowHours(int pWindowHours) { this.mWindowHours = pWindowHours; }
    public int getWindowHours() { return mWindowHours; }
    public void setWindowHoursFreed(int pWindowHoursFreed) { this.mWindowHoursFreed = pWindowHoursFreed; }
    public int getWindowHoursFreed() { return mWindowHoursFreed; }
}
