package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Assorted utilities for network access.
 */
public class NetworkUtils {

    public static final String TAG = "NetworkUtils";

    /**
     * Returns if network connection is available.
     *
     * @param context Application context.
     * @return If network connection available, false otherwise.
     */
    public static boolean isConnected(Context context) {
        // Returns false when the service is unavailable or there is no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // True only when fully connected; a network that is still connecting counts as false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
