/*
 * Holds the channel lineup on top of the GenericData base and offers lookups over it by position
 * and by channel id. Parcelling writes the base part first and then the channel list, and the
 * reading constructor follows the same order. getPlayableChannels and isCastable rely on
 * ChannelData's own playable and castable rules.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChannelsData extends GenericData implements Parcelable {
    /** FW tag */
    public static final String TAG = ChannelsData.class.getSimpleName();

    /** Channels array */
    private List<ChannelData> mChannelsArray;

    protected ChannelsData(Parcel in) {
        super(in);
        mChannelsArray = new ArrayList<>();
        in.readTypedList(mChannelsArray, ChannelData.CREATOR);
    }

    public ChannelsData() {
        mChannelsArray = new ArrayList<>();
    }

    public static final Creator<ChannelsData> CREATOR = new Creator<ChannelsData>() {
        @Override
        public ChannelsData createFromParcel(Parcel in) {
            return new ChannelsData(in);
        }

        @Override
        public ChannelsData[] newArray(int size) {
            return new ChannelsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mChannelsArray);
    }

    public void setChannelsArray(List<ChannelData> channelsArray) {
        this.mChannelsArray = channelsArray;
    }

    public List<ChannelData> getChannels() {
        return mChannelsArray;
    }

    /**
     * Returns a new list of ids in lineup order; duplicate ids are kept as they appear.
     */
    public List<Integer> getChannelIds() {
        List<Integer> channels = new ArrayList<>();
        for (ChannelData channel : mChannelsArray) {
            channels.add(channel.getChannelId());
        }
        return channels;
    }

    /**
     * Builds a new ChannelsData that holds the same ChannelData objects, not copies, for each
     * channel passing isPlayable. The inherited base fields stay as they are in a fresh instance.
     */
    public ChannelsData getPlayableChannels() {
        ChannelsData result = new ChannelsData();
        for (int i = 0; i < mChannelsArray.size(); i++) {
            ChannelData channel = mChannelsArray.get(i);
            if (channel.isPlayable()) {
                result.getChannels().add(channel);
            }
        }
        return result;
    }

    /**
     * Returns null when the index is past the end; for example, index 3 on a three-channel list
     * gives null.
     */
    public ChannelData getChannelByIndex(int index) {
        if (index < mChannelsArray.size()) {
            return mChannelsArray.get(index);
        } else {
            return null;
        }
    }

    /**
     * A linear scan that returns the first matching position, so with duplicate ids the earlier
     * one wins; it returns -1 when the id is absent.
     */
    public int getChannelIndexById(int id) {
        for (int i = 0; i < mChannelsArray.size(); i++) {
            if (id == mChannelsArray.get(i).getChannelId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as getChannelIndexById, but returns the channel itself, or null when no id
     * matches.
     */
    public ChannelData getChannelById(int id) {
        for (int i = 0; i < mChannelsArray.size(); i++) {
            ChannelData channel = mChannelsArray.get(i);
            if (id == channel.getChannelId()) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as any channel is both playable and castable; an empty lineup gives
     * false.
     */
    public boolean isCastable() {
        for (int i = 0; i < mChannelsArray.size(); i++) {
            ChannelData channel = mChannelsArray.get(i);
            if (channel.isPlayable()) {
                if (channel.isCastable()) {
                    return true;
                }
            }
        }
        return false;
    }
}
