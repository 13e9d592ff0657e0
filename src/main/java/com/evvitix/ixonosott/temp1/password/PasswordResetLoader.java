package com.evvitix.ixonosott.temp1.password;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;

public class PasswordResetLoader extends AsyncTaskLoader<PinPwdResetData> {
    public static final String TAG = PasswordResetLoader.class.getSimpleName();
    private String mUsername;
    private PinPwdResetData mPinPwdResetData;

    public PasswordResetLoader(Context context, String username) {
        super(context);
        mUsername = username;
    }

    @Override
    public PinPwdResetData loadInBackground() {
        RestClient restClient = new RestClient(getContext());
            return restClient.resetPassword(mUsername);
    }

    @Override
    public void deliverResult(PinPwdResetData data) {
        if (isReset()) {
            // An async query came in while the loader is reset.  We
            // don't need the result.
            return;
        }
        mPinPwdResetData = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged() || mPinPwdResetData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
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
        // Ensure the loader is stopped
        super.onReset();
        onStopLoading();
        if (mPinPwdResetData != null) {
            mPinPwdResetData = null;
        }
    }

    @Override
    public void onCanceled(PinPwdResetData data) {
        // The load has already been cancelled at this point.
        super.onCanceled(data);
    }
}
