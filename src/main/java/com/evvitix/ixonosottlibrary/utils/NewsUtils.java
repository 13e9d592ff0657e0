package com.evvitix.ixonosottlibrary.utils;

import com.evvitix.ixonosottlibrary.data.NewsData;

/**
 * The utility for updating and getting the news data.
 */
public class NewsUtils {

    public static final String TAG = "NewsUtils";

    /**
     * Starts with an empty NewsData so the getter returns non-null until a caller sets null.
     */
    private static NewsData sNewsData = new NewsData();

    /**
     * Set the current news data for the utility.
     * @param newsData The data to handle.
     */
    public static void setNewsData(NewsData newsData) {
        // Replaces the shared reference without copying or locking.
        sNewsData = newsData;
    }

    /**
     * Get the current news data handled by the utility.
     * @return The news data.
     */
    public static NewsData getNewsData() {
        return sNewsData;
    }
}
