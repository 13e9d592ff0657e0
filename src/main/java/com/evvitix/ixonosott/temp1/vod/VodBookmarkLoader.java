package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.GenericData;

/**
 * Loader to set VOD bookmark.
 */
public class VodBookmarkLoader extends AsyncTaskLoader<GenericData> {

    // Log TAG
    public static final String TAG = VodBookmarkLoader.class.getSimpleName();

    // Content data
    private GenericData mGenericData;
    // VodId specify vod which is request
    private int mVodId;
    // Position of vod playout
    private long mPosition;

    /**
     * Constructor initializes variables.
     * @param context Context
     * @param vodId VOD content id
     * @param position playout position to store
     */
    public VodBookmarkLoader(Context context, int vodId, long position) {
        // Initializes variables
        super(context);
        // vodId and position are sent unchanged to the server on every load.
        mVodId = vodId;
        mPosition = position;
    }

    /**
     * Function to do long time operations in background.
     * If result is canceled after operation started it can be dropped.
     * @return data based from RestClient
     */
    @Override
    public GenericData loadInBackground() {
        // Send vod playout position to server
        return new RestClient(getContext()).setVodPosition(mVodId, mPosition);
    }

    /**
     * Delivers the result of {@link VodBookmarkLoader#loadInBackground}.
     * It is called by the framework if content is available for delivery to the client.
     * @param data {@link GenericData}
     */
    @Override
    public void deliverResult(GenericData data) {
        // A result arriving after reset is dropped and not cached.
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            return;
        }

        // Store result and deliver if the Loader is currently started.
        mGenericData = data;
        // The result is cached even while stopped, which prevents a resend on the next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Called when the loader is about to start.
     * Makes sure that {@link VodBookmarkLoader#loadInBackground} is called.
     */
    @Override
    protected void onStartLoading() {
        // If we have data then use it, if task needs to perform then force it
        if (takeContentChanged() || mGenericData == null) {
            // Each load posts the bookmark again. While a result is cached, a restart sends
            // nothing unless content was flagged as changed.
            forceLoad();
        }
    }

    /**
     * Make sure that load is always cancel after result.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Resets the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Release content data
        if (mGenericData != null) {
            // After reset, the next start posts the bookmark again.
            mGenericData = null;
        }
    }

    /**
     * Used to finish up a loading task when it is canceled.
     * @param data {@link GenericData}
     */
    @Override
    public void onCanceled(GenericData data) {
        super.onCanceled(data);
    }
}
