package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A model class for representing information of recording profile object.
 */
public class RecordingProfileData implements Parcelable {
    /**
     * equals() is not overridden here, so two profiles are equal only when they are the same
     * instance, even after a parcel round trip.
     */
    public static final String TAG = "RecordingProfileData";

    /**
     * -1 for id and retention hours means not set.
     */
    private int mId = -1;
    private String mName = "";
    private int mRetentionHours = -1;
    private String mRetentionDescription = "";
    private boolean mEditable;
    private boolean mDefault;

    public RecordingProfileData(){
    }

    /**
     * Reads in the same order writeToParcel() writes: id, name, retention hours, description, then
     * the flags.
     */
    private RecordingProfileData(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mRetentionHours = in.readInt();
        mRetentionDescription = in.readString();
        // Both flags share one array in the order editable, default. Its length must match the two
        // values written.
        boolean[] booleanArray = new boolean[2];
        in.readBooleanArray(booleanArray);
        mEditable = booleanArray[0];
        mDefault = booleanArray[1];
    }

    public static final Creator<RecordingProfileData> CREATOR = new Creator<RecordingProfileData>() {
        @Override
        public RecordingProfileData createFromParcel(Parcel in) {
            return new RecordingProfileData(in);
        }

        @Override
        public RecordingProfileData[] newArray(int size) {
            return new RecordingProfileData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must stay in step with the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mRetentionHours);
        dest.writeString(mRetentionDescription);
        dest.writeBooleanArray(new boolean[] {mEditable, mDefault});
    }

    /**
     * Sets ID of the recording profile.
     *
     * @param id to set
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Returns ID of the recording profile.
     *
     * @return profile id
     */
    public int getId() {
        return mId;
    }

    /**
     * Sets Name of the recording profile.
     *
     * @param name to set
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns Name of the recording profile.
     *
     * @return profile name
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets Description of the retention.
     *
     * @param description to set
     */
    public void setRetentionDescription(String description) {
        mRetentionDescription = description;
    }

    /**
     * Returns Description of the retention.
     *
     * @return retention description
     */
    public String getRetentionDescription() {
        return mRetentionDescription;
    }

    /**
     * Sets Time in hours recording is kept available after it is available.
     *
     * @param hours to set
     */
    public void setRetentionHours(int hours) {
        // Only whole hours fit; for example, two days is 48.
        mRetentionHours = hours;
    }

    /**
     * Returns Time in hours recording is kept available after it is available.
     *
     * @return time in hours
     */
    public int getRetentionHours() {
        return mRetentionHours;
    }

    /**
     * Sets whether this retention profile can be edited.
     *
     * @param editable set true if can be edited
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    /**
     * Returns whether this retention profile can be edited.
     *
     * @return return true if is editable
     */
    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Sets whether this retention profile is set default.
     *
     * @param isDefault set to true to make default
     */
    public void setDefault(boolean isDefault) {
        mDefault = isDefault;
    }

    /**
     * Returns whether this retention profile is set default.
     *
     * @return true if is retention profile is default
     */
    public boolean isDefault() {
        return mDefault;
    }
}
