/*
 * Describes one live TV channel: its identity and channel number, the customer's rights, the
 * stream and cast-stream lists, its EPG data and its logo images. It is parcelled field by field,
 * with the nested lists and the EPG object written through their own Parcelable code, so the
 * reading constructor must mirror writeToParcel exactly. The derived checks build on each other:
 * isPlayable needs the right plus at least one stream, and isCastable adds a non-empty first cast
 * URL on top of that.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelData implements Parcelable {
    /** FW tag */
    public static final String TAG = ChannelData.class.getSimpleName();

    /** ChannelId of channel.. */
    private int mChannelId = -1;

    /** Name of channel. */
    private String mChannelName = "";

    /** Channel number for channel digital zapping. */
    private int mLogicalChannelNumber = -1;

    /** True if customer has channel. */
    private boolean mCustomerHasChannel = false;

    /** Can channel be played with rewind to the start of an EPG. */
    private boolean mCustomerCanStartOver = false;

    /** True if channel is for adults only. */
    private boolean mChannelIsAdult = false;

    /** List of stream url data array. */
    private List<StreamData> mStreamArray;

    /** List of cast stream url data array. */
    private List<StreamData> mCastStreamArray;

    /** EPG data array. */
    private EpgData mEPGData;

    /** List of channellogo images data. */
    private List<ImagesData> mChannelLogos;

    /**
     * Each list is allocated before its readTypedList call, because that call fills an existing
     * list rather than creating one.
     */
    protected ChannelData(Parcel in) {
        mChannelId = in.readInt();
        mChannelName = in.readString();
        mLogicalChannelNumber = in.readInt();
        // readBooleanArray needs the target length to equal the written length, three flags here.
        // Adding a flag means changing this size and the array in writeToParcel together.
        boolean[] byteToBoolean = new boolean[3];
        in.readBooleanArray(byteToBoolean);
        mCustomerHasChannel = byteToBoolean[0];
        mCustomerCanStartOver = byteToBoolean[1];
        mChannelIsAdult = byteToBoolean[2];
        mStreamArray = new ArrayList<>();
        in.readTypedList(mStreamArray, StreamData.CREATOR);
        mCastStreamArray = new ArrayList<>();
        in.readTypedList(mCastStreamArray, StreamData.CREATOR);
        // readParcelable needs a class loader that can find EpgData, and it returns null when null
        // was written.
        mEPGData = in.readParcelable(EpgData.class.getClassLoader());
        mChannelLogos = new ArrayList<>();
        in.readTypedList(mChannelLogos, ImagesData.CREATOR);
    }

    /**
     * A fresh instance has empty lists and an empty EpgData, so the stream getters and the
     * playable checks can run on it at once.
     */
    public ChannelData() {
        mStreamArray = new ArrayList<>();
        mCastStreamArray = new ArrayList<>();
        mEPGData = new EpgData();
        mChannelLogos = new ArrayList<>();
    }

    public static final Creator<ChannelData> CREATOR = new Creator<ChannelData>() {
        @Override
        public ChannelData createFromParcel(Parcel in) {
            return new ChannelData(in);
        }

        @Override
        public ChannelData[] newArray(int size) {
            return new ChannelData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mChannelId);
        dest.writeString(mChannelName);
        dest.writeInt(mLogicalChannelNumber);
        // All flags travel as one boolean array: has-channel first, then start-over, then adult.
        dest.writeBooleanArray(new boolean[]{mCustomerHasChannel, mCustomerCanStartOver, mChannelIsAdult});
        dest.writeTypedList(mStreamArray);
        dest.writeTypedList(mCastStreamArray);
        // writeParcelable also records the class name, which readParcelable uses together with the
        // given loader to find EpgData's creator.
        dest.writeParcelable(mEPGData, flags);
        dest.writeTypedList(mChannelLogos);
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setLogicalChannelNumber(int logicalChannelNumber) {
        this.mLogicalChannelNumber = logicalChannelNumber;
    }

    public int getLogicalChannelNumber() {
        return mLogicalChannelNumber;
    }

    public void setCustomerHasChannel(boolean customerHasChannel) {
        this.mCustomerHasChannel = customerHasChannel;
    }

    public boolean customerHasChannel() {
        return mCustomerHasChannel;
    }

    public void setCustomerCanStartOver(boolean customerCanStartOver) {
        this.mCustomerCanStartOver = customerCanStartOver;
    }

    public boolean customerCanStartOver() {
        return mCustomerCanStartOver;
    }

    public void setChannelIsAdult(boolean channelIsAdult) {
        this.mChannelIsAdult = channelIsAdult;
    }

    public boolean channelIsAdult() {
        return mChannelIsAdult;
    }

    /**
     * Stores the list as given; isPlayable and getStreamUrl call size() on it, so it must not be
     * null.
     */
    public void setStreamArray(List<StreamData> streamArray) {
        this.mStreamArray = streamArray;
    }

    public List<StreamData> getStreamArray() {
        return mStreamArray;
    }

    public void setCastStreamArray(List<StreamData> castStreamArray) {
        this.mCastStreamArray = castStreamArray;
    }

    public List<StreamData> getCastStreamArray() {
        return mCastStreamArray;
    }

    public void setEPGData(EpgData epgData) {
        this.mEPGData = epgData;
    }

    public EpgData getEPGData() {
        return mEPGData;
    }

    public void setChannelLogos(List<ImagesData> channelLogos) {
        this.mChannelLogos = channelLogos;
    }

    public List<ImagesData> getChannelLogos() {
        return mChannelLogos;
    }

    /**
     * Needs both the customer right and at least one stream; for example, a channel with two
     * streams but mCustomerHasChannel false is not playable.
     */
    public boolean isPlayable() {
        return mCustomerHasChannel && mStreamArray.size() > 0;
    }

    /**
     * Only the first stream is used, and the method returns null rather than throwing when the
     * list is empty.
     */
    public String getStreamUrl() {
        return mStreamArray.size() > 0 ? mStreamArray.get(0).getStreamUrl() : null;
    }

    /**
     * Works like getStreamUrl but on the cast list: it takes the first entry, or returns null when
     * the list is empty.
     */
    public String getCastStreamUrl() {
        return mCastStreamArray.size() > 0 ? mCastStreamArray.get(0).getStreamUrl() : null;
    }

    /**
     * TextUtils.isEmpty treats both null (no cast streams) and "" as missing, so a castable
     * channel needs the right, a stream and a non-empty first cast URL.
     */
    public boolean isCastable() {
        return this.isPlayable() && !TextUtils.isEmpty(this.getCastStreamUrl());
    }
}
