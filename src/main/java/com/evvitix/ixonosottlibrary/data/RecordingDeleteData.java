package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A model class for representing information of recording delete object.
 */
public class RecordingDeleteData implements Parcelable {
    public static final String TAG = "RecordingDeleteData";

    /**
     * -1 means no recording id has been set.
     */
    private int mNPVRRecordingId = -1;
    private boolean mDeleted = false;

    public RecordingDeleteData() {
    }

    private RecordingDeleteData(Parcel in) {
        mNPVRRecordingId = in.readInt();
        // The flag travels as one byte, matching writeToParcel(). Any nonzero byte reads as true.
        mDeleted = in.readByte() != 0;
    }

    public static final Creator<RecordingDeleteData> CREATOR = new Creator<RecordingDeleteData>() {
        @Override
        public RecordingDeleteData createFromParcel(Parcel in) {
            return new RecordingDeleteData(in);
        }

        @Override
        public RecordingDeleteData[] newArray(int size) {
            return new RecordingDeleteData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal only when both the recording id and the deleted flag match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RecordingDeleteData == false) {
            return false;
        }

        RecordingDeleteData other = (RecordingDeleteData) obj;
        if (other.getNPVRRecordingId() == mNPVRRecordingId && other.getDeleted() == mDeleted) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNPVRRecordingId);
        // Writes 1 for true and 0 for false. This must stay in step with the parcel constructor.
        dest.writeByte((byte) (mDeleted ? 1 : 0));
    }

    /**
     * Sets Id of recording.
     *
     * @param id to set
     */
    public void setNPVRRecordingId(int id) {
        mNPVRRecordingId = id;
    }

    /**
     * Returns Id of recording.
     *
     * @return recording id
     */
    public int getNPVRRecordingId() {
        return mNPVRRecordingId;
    }

    /**
     * Sets delete status.
     *
     * @param deleted set to true to delete
     */
    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    /**
     * Returns delete status.
     *
     * @return true if recording is deleted
     */
    public boolean getDeleted() {
        return mDeleted;
    }
}
