/*
 * Sends a PIN update to the server on a background thread, using the reset token and new PIN given
 * to the constructor. The result is kept in mPinPwdResetData, so a restarted loader delivers it
 * again without a second request. A new request is made only after a content change or a reset.
 */
package com.evvitix.ixonosott.temp1.pin;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;

/**
 * This is a simple loader that loads data from cloud.
 */

public class PinUpdateLoader extends AsyncTaskLoader<PinPwdResetData> {
    public static final String TAG = PinUpdateLoader.class.getSimpleName();
    private PinPwdResetData mPinPwdResetData;
    private String mResetToken;
    private String mNewPin;

    /**
     * This class constructor receives Context object, because it needs to
     * pass it to Parent constructor.
     *
     * @param context Context
     */
    PinUpdateLoader(Context context, String resetToken, String newPin) {
        super(context);
        mResetToken = resetToken;
        mNewPin = newPin;
    }

    @Override
    public PinPwdResetData loadInBackground() {
        RestClient restClient = new RestClient(getContext());
        return restClient.updatePin(mResetToken, mNewPin);
    }

    @Override
    public void deliverResult(PinPwdResetData data) {
        // A result arriving after reset is dropped, and one arriving while stopped is cached but
        // not delivered until the loader starts again.
        if (isReset()) {
            return;
        }

        mPinPwdResetData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // forceLoad runs only when there is no cached result or the content has changed, so
        // restarting the host does not repeat the update call.
        if (takeContentChanged() || mPinPwdResetData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load and clears the cache, so the next start sends a new request.
        super.onReset();
        onStopLoading();
        if (mPinPwdResetData != null) {
            mPinPwdResetData = null;
        }
    }

    @Override
    public void onCanceled(PinPwdResetData data) {
        super.onCanceled(data);
    }
}
