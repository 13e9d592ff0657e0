/*
 * Wraps one RecordingData on top of the GenericData state. Parcelling writes the superclass fields
 * first and then the nested recording, and the Parcel constructor reads them back in that same
 * order. Equality needs both the GenericData part and the nested recording to match.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A model class for representing information of recording item object.
 */
public class RecordingItemData extends GenericData implements Parcelable {
    public static final String TAG = "RecordingItemData";

    /**
     * Starts as an empty RecordingData, so getRecordingData returns an object before
     * setRecordingData is called.
     */
    private RecordingData mRecordingData = new RecordingData();

    public RecordingItemData() {
    }

    private RecordingItemData(Parcel in) {
        super(in);
        // Must follow super(in), which consumes the GenericData fields first. The RecordingData
        // class loader lets the parcel find its Creator.
        mRecordingData = in.readParcelable(RecordingData.class.getClassLoader());
    }

    public static final Creator<RecordingItemData> CREATOR = new Creator<RecordingItemData>() {
        @Override
        public RecordingItemData createFromParcel(Parcel in) {
            return new RecordingItemData(in);
        }

        @Override
        public RecordingItemData[] newArray(int size) {
            return new RecordingItemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RecordingItemData == false) {
            return false;
        }

        RecordingItemData other = (RecordingItemData) obj;
        // The nested comparison uses RecordingData.equals, which ignores its local checked flag.
        if (super.equals(obj) && other.getRecordingData().equals(mRecordingData)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields to match the read order in the Parcel constructor.
        dest.writeParcelable(mRecordingData, flags);
    }

    /**
     * Sets a recording object.
     *
     * @param data to set
     */
    public void setRecordingData(RecordingData data) {
        mRecordingData = data;
    }

    /**
     * Returns a recording object.
     *
     * @return recording object
     */
    public RecordingData getRecordingData() {
        return mRecordingData;
    }

}
