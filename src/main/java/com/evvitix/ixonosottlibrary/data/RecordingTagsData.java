package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A model class for representing information of recording tags object.
 */
public class RecordingTagsData implements Parcelable {
    /**
     * equals() is not overridden here, so instances compare by identity.
     */
    public static final String TAG = "RecordingTagsData";

    /**
     * -1 in any of the limits means the limit has not been set. It is not a real maximum.
     */
    private int mMaxChars = -1;
    /**
     * Stored as a plain string; nothing in this class compiles or checks it.
     */
    private String mValidationRegex = "";
    private int mMaxTotalCount = -1;
    private int mMaxRecordingCount = -1;
    private List<TagData> mActiveTags = new ArrayList<>();

    public RecordingTagsData() {
    }

    /**
     * Reads in the order writeToParcel() writes. The tag list is filled into the list created by
     * the field initialiser.
     */
    protected RecordingTagsData(Parcel in) {
        mMaxChars = in.readInt();
        mValidationRegex = in.readString();
        mMaxTotalCount = in.readInt();
        mMaxRecordingCount = in.readInt();
        in.readTypedList(mActiveTags, TagData.CREATOR);
    }

    public static final Creator<RecordingTagsData> CREATOR = new Creator<RecordingTagsData>() {
        @Override
        public RecordingTagsData createFromParcel(Parcel in) {
            return new RecordingTagsData(in);
        }

        @Override
        public RecordingTagsData[] newArray(int size) {
            return new RecordingTagsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the parcel constructor.
        dest.writeInt(mMaxChars);
        dest.writeString(mValidationRegex);
        dest.writeInt(mMaxTotalCount);
        dest.writeInt(mMaxRecordingCount);
        dest.writeTypedList(mActiveTags);
    }

    /**
     * Sets number of allowed characters for each tag.
     *
     * @param maxChars to set
     */
    public void setMaxChars(int maxChars) {
        mMaxChars = maxChars;
    }

    /**
     * Returns number of allowed characters for each tag.
     *
     * @return max of allowed characters
     */
    public int getMaxChars() {
        return mMaxChars;
    }

    /**
     * Sets tag validation regex.
     *
     * @param regex set tag expression
     */
    public void setValidationRegex(String regex) {
        mValidationRegex = regex;
    }

    /**
     * Returns tag validation regex.
     *
     * @return validation regex
     */
    public String getValidationRegex() {
        return mValidationRegex;
    }

    /**
     * Sets maximum number of tags allowed to be created in total.
     *
     * @param count to set
     */
    public void setMaxTotalCount(int count) {
        mMaxTotalCount = count;
    }

    /**
     * Returns maximum number of tags allowed to be created in total.
     *
     * @return max total of tags
     */
    public int getMaxTotalCount() {
        return mMaxTotalCount;
    }

    /**
     * Sets maximum number of tags allowed to assign for a single recording.
     *
     * @param count to set
     */
    public void setMaxRecordingCount(int count) {
        mMaxRecordingCount = count;
    }

    /**
     * Returns maximum number of tags allowed to assign for a single recording.
     *
     * @return max of tags
     */
    public int getMaxRecordingCount() {
        return mMaxRecordingCount;
    }

    /**
     * Sets list of active tags.
     *
     * @param list of active tags to set
     */
    public void setActiveTags(List<TagData> list) {
        // Keeps the caller's list instance without copying, so later changes to that list show up
        // here.
        mActiveTags = list;
    }

    /**
     * Returns list of active tags.
     *
     * @return list of active tags
     */
    public List<TagData> getActiveTags() {
        return mActiveTags;
    }

}
