package com.evvitix.ixonosott.temp1.pin;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;

/**
 * {@link AsyncTaskLoader} that resets Pin
 */

public class PinResetLoader extends AsyncTaskLoader<PinPwdResetData> {

    /**
     * Log tag
     */
    public static final String TAG = "PinResetLoader";


    /**
     * {@link PinPwdResetData} that when loader is loaded, will contain the details of the {@link PinPwdResetData}
     */
    private PinPwdResetData mPinPwdResetData;

    /**
     * Constructor for the loader
     *
     * @param context The current view's context
     */
    public PinResetLoader(final Context context) {
        super(context);
    }

    @Override
    public PinPwdResetData loadInBackground() {
        // Runs off the main thread. Each load builds a new RestClient and makes one reset request.
        return new RestClient(getContext()).resetPin();
    }

    @Override
    public void deliverResult(final PinPwdResetData data) {
        if (isReset()) {
            // An async query came in while the loader is reset
            return;
        }
        // The result is cached so a later onStartLoading can reuse it instead of sending the reset
        // again.
        mPinPwdResetData = data;

        // A result that arrives while stopped is only cached, and is delivered when the loader is
        // started again.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A new reset request is sent only when content has changed or no result is cached yet.
        if (takeContentChanged() || (mPinPwdResetData == null)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        // Clearing the cache makes the next start send a fresh reset request.
        if (mPinPwdResetData != null) {
            mPinPwdResetData = null;
        }
    }

    @Override
    public void onCanceled(final PinPwdResetData data) {
        super.onCanceled(data);
    }
}
