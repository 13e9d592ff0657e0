/*
 * Runs the password update request on a background thread for PasswordUpdateFragment. It holds the
 * token, user name and new password it was built with. The single result is cached, so the request
 * runs again only after a content change or a reset.
 */
package com.evvitix.ixonosott.temp1.password;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.GenericData;

/**
 * A custom Loader that loads all of the password update API call result.
 */
public class PasswordUpdateLoader extends AsyncTaskLoader<GenericData> {
    public static final String TAG = PasswordUpdateLoader.class.getSimpleName();
    private final String mToken;
    private final String mUsername;
    private final String mPassword;
    /**
     * Cached result; null until the first load finishes, and set back to null on reset.
     */
    private GenericData mGeneralData;

    PasswordUpdateLoader(Context context, String token, String username, String password) {
        super(context);
        mToken = token;
        mUsername = username;
        mPassword = password;
    }

    @Override
    protected void onStartLoading() {
        // A cached result stops a repeated network call when the loader is started again.
        if (takeContentChanged() || mGeneralData == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();

    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running request before the cache is cleared.
        onStopLoading();
        if (mGeneralData != null)
            mGeneralData = null;
    }

    @Override
    public void onCanceled(GenericData data) {
        super.onCanceled(data);
    }

    @Override
    public GenericData loadInBackground() {
        // Runs on the background thread; RestClient builds and returns the GenericData response.
        return new RestClient(getContext()).updatePassword(mToken, mUsername, mPassword);
    }

    @Override
    public void deliverResult(GenericData data) {
        // A result arriving after reset is dropped, so a discarded loader never reaches the
        // fragment.
        if (isReset()) {
            return;
        }
        mGeneralData = data;
        // While stopped, the result is only cached and is not delivered.
        if (isStarted()) {
            super.deliverResult(mGeneralData);
        }
    }
}
