/*
 * Decides from a list of asset responses whether a stream can be cast, and which error text to
 * show when it can't; only the entry at index 1 is ever inspected.
 */
package com.evvitix.ixonosott.temp1.cast;

import android.content.Context;

import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.AssetsData;

import java.util.List;

/**
 * Cast related utility methods
 */
public class CastUtils {
    public static final String TAG = CastUtils.class.getSimpleName();

    /**
     * True only when there are at least two entries and entry 1 is a successful response with a
     * valid URL; a list of zero or one entries gives false.
     */
    public static boolean isStreamCastable(List<AssetsData> contents) {
        return contents.size() > 1 && contents.get(1).isSuccessfulResponse() &&
            contents.get(1).hasValidUrl();
    }

    /**
     * With two or more entries the error text comes from entry 1; shorter lists get the generic
     * cannot-play string.
     */
    public static String getCastError(Context context, List<AssetsData> contents) {
        return contents.size() > 1 ? contents.get(1).getCustomerError() :
            // For some reason not being able to cast
            context.getResources().getString(R.string.error_chromecast_cannot_play_stream);
    }

}
