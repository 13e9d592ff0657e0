/*
 * Holds one playable VoD asset: its id, duration, DRM system name, playback URL and bitrate list,
 * with -1, empty strings and an empty array meaning unset. Instances are passed as Parcelables.
 * writeToParcel writes the five fields in a fixed order and the Parcel constructor reads them back
 * in that same order, so the two must change together. equals and hashCode cover all five fields,
 * and the bitrates are compared element by element.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class AssetData implements Parcelable {
    /** FW tag */
    public static final String TAG = AssetData.class.getSimpleName();

    /** Unique id for VoD content. */
    private int mId = -1;

    /** Duration in seconds. */
    private int mDurationSec = -1;

    /** DRM system used for playback. */
    private String mDrmSystem = "";

    /** Url of playback. */
    private String mUrl = "";

    /** All bitrate arrays of playback. */
    private int[] mBitRatesData = new int[0];

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so a mismatch shifts every later value.
     */
    protected AssetData(Parcel in) {
        mId = in.readInt();
        mDurationSec = in.readInt();
        mDrmSystem = in.readString();
        mUrl = in.readString();
        mBitRatesData = in.createIntArray();
    }

    public AssetData() {
    }

    /**
     * Rebuilds instances from a Parcel; AssetsData passes it to readTypedList to restore its list.
     */
    public static final Creator<AssetData> CREATOR = new Creator<AssetData>() {
        @Override
        public AssetData createFromParcel(Parcel in) {
            return new AssetData(in);
        }

        @Override
        public AssetData[] newArray(int size) {
            return new AssetData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof AssetData) {
            AssetData obj = (AssetData) o;
            // Two assets are equal only when every field matches, including the bitrates in the
            // same order; for example {500, 1000} and {1000, 500} are not equal.
            return obj.getId() == this.mId &&
                    obj.getDurationSec() == this.mDurationSec &&
                    obj.getDrmSystem().equals(this.mDrmSystem) &&
                    obj.getUrl().equals(this.mUrl) &&
                    bitRateDataEquals(obj.getBitRatesData());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same fields that equals compares, so equal
        // assets hash alike; a null string adds 0.
        int result = mId;
        result = 31 * result + mDurationSec;
        result = 31 * result + (mDrmSystem != null ? mDrmSystem.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mBitRatesData);
        return result;
    }

    /**
     * Compares the lengths first and then each index, so two empty arrays are equal and arrays of
     * different lengths fail without a loop.
     */
    private boolean bitRateDataEquals(int[] objBitRates) {
        if (objBitRates.length != this.mBitRatesData.length) {
            return false;
        }
        for (int i = 0; i < this.mBitRatesData.length; i++) {
            if (this.mBitRatesData[i] != objBitRates[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mDurationSec);
        dest.writeString(mDrmSystem);
        dest.writeString(mUrl);
        // writeIntArray stores the length ahead of the values, and createIntArray uses that length
        // to size the array it returns.
        dest.writeIntArray(mBitRatesData);
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setDurationSec(int durationSec) {
        this.mDurationSec = durationSec;
    }

    public int getDurationSec() {
        return mDurationSec;
    }

    public void setDrmSystem(String drmSystem) {
        this.mDrmSystem = drmSystem;
    }

    public String getDrmSystem() {
        return mDrmSystem;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Keeps the caller's array as is, so later changes to it show up here and in equals and
     * hashCode.
     */
    public void setBitRatesData(int[] bitRatesData) {
        this.mBitRatesData = bitRatesData;
    }

    public int[] getBitRatesData() {
        return mBitRatesData;
    }
}
