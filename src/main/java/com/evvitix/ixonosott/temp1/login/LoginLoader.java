/*
 * Runs a single login request through RestClient on a background thread and caches the returned
 * result. The credentials are fixed when the loader is built, so sending new values needs a new
 * loader, which LoginFragment gets with restartLoader.
 */
package com.evvitix.ixonosott.temp1.login;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.UserLoginData;

/**
 * Loader for user login.
 */
public class LoginLoader extends AsyncTaskLoader<UserLoginData> {
    private String mLoginName;
    private String mPassword;
    private String mDeviceName;
    private boolean mGenerateUuid;
    /**
     * Cached result; null means the next start runs the request.
     */
    private UserLoginData mUserLoginData;

    public LoginLoader(Context context, String loginName, String password, String deviceName, boolean generateUuid) {
        super(context);
        mGenerateUuid = generateUuid;
        mLoginName = loginName;
        mPassword = password;
        mDeviceName = deviceName;
    }

    @Override
    public UserLoginData loadInBackground() {
        return (new RestClient(getContext()))
                .loginUser(mLoginName, mPassword, mDeviceName, mGenerateUuid);
    }

    @Override
    public void deliverResult(UserLoginData data) {
        // Results that arrive after a reset are dropped, and results are only passed on while the
        // loader is started.
        if (!isReset()) {
            mUserLoginData = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // A new request runs when content has changed or nothing is cached yet; otherwise starting
        // again does nothing.
        if (takeContentChanged() || mUserLoginData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache makes the next start send the request again.
        if (mUserLoginData != null) {
            mUserLoginData = null;
        }
    }

    @Override
    public void onCanceled(UserLoginData data) {
        super.onCanceled(data);
    }
}
