package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A model class for representing information of recording object.
 */
public class RecordingData implements Parcelable {
    public static final String TAG = "RecordingData";

    /**
     * Numeric fields start at -1 to mean "not set". isValid() treats an id of -1 as invalid, and
     * isAvailable() treats an available-from time of -1 as never available.
     */
    private int mId = -1;
    private int mChannelId = -1;
    /**
     * Keep string fields non-null. equals() calls equals() on the other object's strings, and they
     * start empty rather than null.
     */
    private String mChannelName = "";
    private String mEpgName = "";
    private String mEpgDescription = "";
    private long mEpgStartTime = -1;
    private long mEpgEndTime = -1;
    private int mEpgRatingAge = -1;
    private long mRecordingStartTime = -1;
    private long mRecordingEndTime = -1;
    private long mRecordingAvailableFrom = -1;
    private long mRemovedFromEpgTime = -1;
    private String mError = "";
    private boolean mPinProtected;
    private boolean mIsAdult;
    private boolean mConsiderWatched;
    private long mExpirationTime = -1;
    private int mDesiredRetentionSeconds = -1;
    private int mPositionSeconds = -1;
    /**
     * The lists start empty and non-null. The parcel constructor fills these same instances, and
     * equals() calls size() on them.
     */
    private List<TagData> mTags = new ArrayList<>();
    private List<ImagesData> mImages = new ArrayList<>();

    // local checked state, not parcelled and not part of equals
    private boolean mChecked = false;

    public RecordingData(){
    }

    /**
     * Reads fields in exactly the order writeToParcel() writes them. Adding, removing or
     * reordering a field on one side but not the other shifts every later read.
     */
    protected RecordingData(Parcel in) {
        mId = in.readInt();
        mChannelId = in.readInt();
        mChannelName = in.readString();
        mEpgName = in.readString();
        mEpgDescription = in.readString();
        mEpgStartTime = in.readLong();
        mEpgEndTime = in.readLong();
        mEpgRatingAge = in.readInt();
        mRecordingStartTime = in.readLong();
        mRecordingEndTime = in.readLong();
        mRecordingAvailableFrom = in.readLong();
        mRemovedFromEpgTime = in.readLong();
        mError = in.readString();
        // The three flags travel as one array in the order pin, adult, watched. The array length
        // must match the three values written by writeToParcel().
        boolean[] booleanArray = new boolean[3];
        in.readBooleanArray(booleanArray);
        mPinProtected = booleanArray[0];
        mIsAdult = booleanArray[1];
        mConsiderWatched = booleanArray[2];
        mExpirationTime = in.readLong();
        mDesiredRetentionSeconds = in.readInt();
        mPositionSeconds = in.readInt();
        // Fills the lists already created by the field initialisers, which run before this
        // constructor body.
        in.readTypedList(mTags, TagData.CREATOR);
        in.readTypedList(mImages, ImagesData.CREATOR);
    }

    public static final Creator<RecordingData> CREATOR = new Creator<RecordingData>() {
        @Override
        public RecordingData createFromParcel(Parcel in) {
            return new RecordingData(in);
        }

        @Override
        public RecordingData[] newArray(int size) {
            return new RecordingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares every parcelled field, so two objects read from the same parcel data are equal.
     * String and list fields on both sides must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RecordingData == false) {
            return false;
        }

        RecordingData other = (RecordingData) obj;
        if (other.getId() == mId &&
                other.getChannelId() == mChannelId &&
                other.getChannelName().equals(mChannelName) &&
                other.getEpgName().equals(mEpgName) &&
                other.getEpgDescription().equals(mEpgDescription) &&
                other.getEpgStartTime() == mEpgStartTime &&
                other.getEpgEndTime() == mEpgEndTime &&
                other.getEpgRatingAge() == mEpgRatingAge &&
                other.getRecordingStartTime() == mRecordingStartTime &&
                other.getRecordingEndTime() == mRecordingEndTime &&
                other.getRecordingAvailableFrom() == mRecordingAvailableFrom &&
                other.getRemovedFromEpgTime() == mRemovedFromEpgTime &&
                other.getError().equals(mError) &&
                other.isPinProtected() == mPinProtected &&
                other.isAdult() == mIsAdult &&
                other.isWatched() == mConsiderWatched &&
                other.getExpirationTime() == mExpirationTime &&
                other.getDesiredRetentionSeconds() == mDesiredRetentionSeconds &&
                other.getPositionSeconds() == mPositionSeconds &&
                tagsDataEquals(other.getTags()) &&
                imagesDataEquals(other.getImages())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Consistent with equals(): uses the same fields, with list sizes standing in for list contents.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {mId, mChannelId, mChannelName, mEpgName,
                mEpgDescription, mEpgStartTime, mEpgEndTime, mEpgRatingAge, mRecordingStartTime,
                mRecordingEndTime, mRecordingAvailableFrom, mRemovedFromEpgTime, mError,
                mPinProtected, mIsAdult, mConsiderWatched, mExpirationTime,
                mDesiredRetentionSeconds, mPositionSeconds, mTags.size(), mImages.size()});
    }

    /**
     * Order-sensitive: the same tags in a different order make the objects unequal. Elements are
     * compared with TagData.equals(), and the given list must not be null.
     */
    private boolean tagsDataEquals(List<TagData> list) {
        if (list.size() != mTags.size()) {
            return false;
        }
        for (int i = 0; i < mTags.size(); i++) {
            if (!mTags.get(i).equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as tagsDataEquals(), applied to images: same length, same order, element-wise
     * equals().
     */
    private boolean imagesDataEquals(List<ImagesData> list) {
        if (list.size() != mImages.size()) {
            return false;
        }
        for (int i = 0; i < mImages.size(); i++) {
            if (!mImages.get(i).equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes in the order the parcel constructor reads. mChecked is not written, so an object
     * recreated from the parcel starts unchecked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mChannelId);
        dest.writeString(mChannelName);
        dest.writeString(mEpgName);
        dest.writeString(mEpgDescription);
        dest.writeLong(mEpgStartTime);
        dest.writeLong(mEpgEndTime);
        dest.writeInt(mEpgRatingAge);
        dest.writeLong(mRecordingStartTime);
        dest.writeLong(mRecordingEndTime);
        dest.writeLong(mRecordingAvailableFrom);
        dest.writeLong(mRemovedFromEpgTime);
        dest.writeString(mError);
        dest.writeBooleanArray(new boolean[] {mPinProtected, mIsAdult, mConsiderWatched});
        dest.writeLong(mExpirationTime);
        dest.writeInt(mDesiredRetentionSeconds);
        dest.writeInt(mPositionSeconds);
        dest.writeTypedList(mTags);
        dest.writeTypedList(mImages);
    }

    /**
     * Sets Id of the recording object.
     *
     * @param id to set
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Returns Id of the recording object.
     *
     * @return id
     */
    public int getId() {
        return mId;
    }

    /**
     * Sets Id of the channel on which the recording was done.
     *
     * @param id to set
     */
    public void setChannelId(int id) {
        mChannelId = id;
    }

    /**
     * Returns Id of the channel on which the recording was done.
     *
     * @return channel id
     */
    public int getChannelId() {
        return mChannelId;
    }

    /**
     * Sets name of the channel on which the recording was done.
     *
     * @param name to set
     */
    public void setChannelName(String name) {
        mChannelName = name;
    }

    /**
     * Returns name of the channel on which the recording was done.
     *
     * @return channel name
     */
    public String getChannelName() {
        return mChannelName;
    }

    /**
     * Sets name of the epg of recording.
     *
     * @param name to set
     */
    public void setEpgName(String name) {
        mEpgName = name;
    }

    /**
     * Returns name of the epg of recording.
     *
     * @return epg name
     */
    public String getEpgName() {
        return mEpgName;
    }

    /**
     * Sets description of the epg of recording.
     *
     * @param description to set
     */
    public void setEpgDescription(String description) {
        mEpgDescription = description;
    }

    /**
     * Returns description of the epg of recording.
     *
     * @return epg description
     */
    public String getEpgDescription() {
        return mEpgDescription;
    }

    /**
     * Sets epg start time of recording in Unixtime format.
     *
     * @param time to set
     */
    public void setEpgStartTime(long time) {
        mEpgStartTime = time;
    }

    /**
     * Returns epg start time of recording in Unixtime format.
     *
     * @return epg start time
     */
    public long getEpgStartTime() {
        return mEpgStartTime;
    }

    /**
     * Sets epg finishing time of the recording in Unixtime format.
     *
     * @param time to set
     */
    public void setEpgEndTime(long time) {
        mEpgEndTime = time;
    }

    /**
     * Returns epg end time of recording in Unixtime format.
     *
     * @return epg end time
     */
    public long getEpgEndTime() {
        return mEpgEndTime;
    }

    /**
     * Sets rating age for the recording object.
     *
     * @param ratingAge reflects content age for certification
     */
    public void setEpgRatingAge(int ratingAge) {
        mEpgRatingAge = ratingAge;
    }

    /**
     * Returns rating age for the recording object.
     *
     * @return epg rating age
     */
    public int getEpgRatingAge() {
        return mEpgRatingAge;
    }

    /**
     * Sets start time of recording in Unixtime format.
     *
     * @param time to set
     */
    public void setRecordingStartTime(long time) {
        mRecordingStartTime = time;
    }

    /**
     * Returns start time of recording in Unixtime format.
     *
     * @return recording start time
     */
    public long getRecordingStartTime() {
        return mRecordingStartTime;
    }

    /**
     * Sets finishing time of recording in Unixtime format.
     *
     * @param time to set
     */
    public void setRecordingEndTime(long time) {
        mRecordingEndTime = time;
    }

    /**
     * Returns finishing time of recording in Unixtime format.
     *
     * @return recording end time
     */
    public long getRecordingEndTime() {
        return mRecordingEndTime;
    }

    /**
     * Sets time in Unix format since when the recording is available for playback.
     *
     * @param time to set
     */
    public void setRecordingAvailableFrom(long time) {
        mRecordingAvailableFrom = time;
    }

    /**
     * Returns time in Unix format since when the recording is available for playback.
     *
     * @return time since recording is available
     */
    public long getRecordingAvailableFrom() {
        return mRecordingAvailableFrom;
    }

    /**
     * Sets time in Unix format from when the epg object is removed from the service.
     *
     * @param time to set
     */
    public void setRemovedFromEpgTime(long time) {
        mRemovedFromEpgTime = time;
    }

    /**
     * Returns time in Unix format from when the epg object is removed from the service.
     *
     * @return time from when epg object is removed
     */
    public long getRemovedFromEpgTime() {
        return mRemovedFromEpgTime;
    }

    /**
     * Sets error associated with the recording.
     *
     * @param errorCode to set
     */
    public void setError(String errorCode) {
        mError = errorCode;
    }

    /**
     * Returns error associated with the recording.
     *
     * @return error
     */
    public String getError() {
        return mError;
    }

    /**
     * Sets whether to protect recording with a PIN.
     *
     * @param isPinProtected true to set pin protection on
     */
    public void setPinProtected(boolean isPinProtected) {
        mPinProtected = isPinProtected;
    }

    /**
     * Returns whether the recording is PIN protected.
     *
     * @return true if pin protection is ON
     */
    public boolean isPinProtected() {
        return mPinProtected;
    }

    /**
     * Sets whether recording is protected from accidental viewing and therefore masked.
     *
     * @param isAdult true to set adult on
     */
    public void setIsAdult(boolean isAdult) {
        mIsAdult = isAdult;
    }

    /**
     * Returns whether recording is protected from accidental viewing and therefore masked.
     *
     * @return true if adult protection is on
     */
    public boolean isAdult() {
        return mIsAdult;
    }

    /**
     * Sets whether to be considered as already watched.
     *
     * @param considerWatched true to set watched
     */
    public void setConsiderWatched(boolean considerWatched) {
        mConsiderWatched = considerWatched;
    }

    /**
     * Returns whether the recording is considered as already watched.
     *
     * @return true if recording is considered watched
     */
    public boolean isWatched() {
        return mConsiderWatched;
    }

    /**
     * Sets Unixtime of the recording's expiration time.
     *
     * @param time to set
     */
    public void setExpirationTime(long time) {
        mExpirationTime = time;
    }

    /**
     * Returns Unixtime of the recording's expiration time.
     *
     * @return time for recording to expire
     */
    public long getExpirationTime() {
        return mExpirationTime;
    }

    /**
     * Sets desired retention of recording.
     *
     * @param seconds for desired retention
     */
    public void setDesiredRetentionSeconds(int seconds) {
        mDesiredRetentionSeconds = seconds;
    }

    /**
     * Returns desired retention of recording.
     *
     * @return seconds for desired retention
     */
    public int getDesiredRetentionSeconds() {
        return mDesiredRetentionSeconds;
    }

    /**
     * Sets position seconds.
     *
     * @param seconds to set
     */
    public void setPositionSeconds(int seconds) {
        mPositionSeconds = seconds;
    }

    /**
     * Returns position seconds.
     *
     * @return seconds position
     */
    public int getPositionSeconds() {
        return mPositionSeconds;
    }

    /**
     * Sets tags for the recording.
     *
     * @param list of tags to set
     */
    public void setTags(List<TagData> list) {
        // Keeps the caller's list instance without copying, so later changes to that list show up
        // here. Pass a non-null list, since equals() calls size() on it.
        mTags = list;
    }

    /**
     * Returns tags for the recording.
     *
     * @return tags for the recording
     */
    public List<TagData> getTags() {
        return mTags;
    }

    /**
     * Sets images for the recording.
     *
     * @param list of images to set
     */
    public void setImages(List<ImagesData> list) {
        // Keeps the caller's list instance without copying. It must be non-null for equals() to
        // work.
        mImages = list;
    }

    /**
     * Returns recording images.
     *
     * @return list of images for the recording
     */
    public List<ImagesData> getImages() {
        return mImages;
    }

    /**
     * Not part of the API data.
     * Returns flag if recording object is checked.
     *
     * @return true if recording object is checked
     */
    public boolean getIsChecked() {
        return mChecked;
    }

    /**
     * Not part of the API data.
     * Sets flag if recording object is checked.
     *
     * @param checked set to true if recording is checked
     */
    public void setIsChecked(boolean checked) {
        mChecked = checked;
    }

    /**
     * Returns flag if recording item is currently on going.
     *
     * @return true if recording object is currently on going
     */
    public boolean isOnGoing() {
        // The interval is half-open: true from the start time up to, but not including, the end
        // time. With both times still -1 it is always false, because no time is both at least -1
        // and below -1.
        long time = TimeUtil.getCurrentUnixTime();
        return (time >= mRecordingStartTime && time < mRecordingEndTime);
    }

    /**
     * Returns flag if recording object is valid.
     *
     * @return true if this is valid recording object
     */
    public boolean isValid() {
        return (mId != -1);
    }

    /**
     * Returns flag if recording item is currently available for playback.
     *
     * @return true if recording object is currently available
     */
    public boolean isAvailable() {
        // An unset value (-1) never counts as available, whatever the clock says. Otherwise the
        // recording is available from that instant on, inclusive.
        return (mRecordingAvailableFrom != -1 && TimeUtil.getCurrentUnixTime() >= mRecordingAvailableFrom);
    }

    /**
     * Returns length of recording item, end time minus start time.
     *
     * @return length of recording item
     */
    public long getDuration() {
        // The result is in the same unit as the stored times; for example, start 1000 and end 4600
        // give 3600. Both unset gives 0, while an unset end with a set start gives a negative
        // value.
        return mRecordingEndTime - mRecordingStartTime;
    }
}
