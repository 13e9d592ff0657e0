/*
 * Holds a URL and a DRM system string and passes them between Android components as a Parcelable.
 * CREATOR rebuilds instances through the private Parcel constructor, which reads the two strings
 * in the order writeToParcel writes them. Both fields stay null when the no-arg constructor is
 * used.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DrmSystemData implements Parcelable {
    public static final String TAG = "DrmSystemData";
    private String mUrl, mDRMSystem;

    public DrmSystemData() {}

    /**
     * Reads must follow writeToParcel's order, URL first and then system, or the two values come
     * back swapped.
     */
    private DrmSystemData(Parcel pIn) {
        mUrl = pIn.readString();
        mDRMSystem = pIn.readString();
    }

    public static final Creator<DrmSystemData> CREATOR = new Creator<DrmSystemData>() {
        @Override
        public DrmSystemData createFromParcel(Parcel pIn) {
            return new DrmSystemData(pIn);
        }

        @Override
        public DrmSystemData[] newArray(int pSize) {
            return new DrmSystemData[pSize];
        }
    };

    @Override
    public boolean equals(Object pOther) {
        // TextUtils.equals treats two nulls as equal, so two fresh instances with neither field
        // set compare equal.
        if(pOther instanceof DrmSystemData) {
            DrmSystemData other = (DrmSystemData) pOther;
            if(TextUtils.equals(other.getUrl(), this.mUrl) &&
                    TextUtils.equals(other.getSystem(), this.mDRMSystem)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        pDest.writeString(mUrl);
        pDest.writeString(mDRMSystem);
    }

    public void setUrl(String pUrl) { this.mUrl = pUrl; }
    public String getUrl() { return mUrl; }

    public void setSystem(String pDrmSystem) { this.mDRMSystem = pDrmSystem; }

    public String getSystem() { return mDRMSystem; }
}
