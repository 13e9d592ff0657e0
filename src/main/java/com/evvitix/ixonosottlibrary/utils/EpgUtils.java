package com.evvitix.ixonosottlibrary.utils;

import com.evvitix.ixonosottlibrary.data.ChannelsData;

/**
 * The utility for updating and getting the channels tv based data.
 */
public class EpgUtils {

    public static final String TAG = "EpgUtils";

    /**
     * Starts with an empty ChannelsData so the getter returns a non-null value before any set. A
     * later set may replace it with null.
     */
    private static ChannelsData sChannelsData = new ChannelsData();

    /**
     * Set the current EPG (tv) channels data for the utility.
     * @param channelsData The data to handle.
     */
    public static void setChannelsData(ChannelsData channelsData) {
        // Replaces the shared reference without copying or locking. Every caller of
        // getChannelsData sees the new object.
        sChannelsData = channelsData;
    }

    /**
     * Get the current channels data handled by the utility.
     * @return The channels data.
     */
    public static ChannelsData getChannelsData() {
        return sChannelsData;
    }
}
