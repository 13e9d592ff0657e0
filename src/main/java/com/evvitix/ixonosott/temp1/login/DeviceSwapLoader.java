/*
 * Performs a device swap on the server on a background thread through RestClient and keeps the
 * result. Starting the loader sends the request only when no result is held or content has
 * changed. A reset drops the held result, so the next start sends the swap again.
 */
package com.evvitix.ixonosott.temp1.login;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.DeviceSwapData;

/**
 * Loader used to swap one of the user's devices.
 */
public class DeviceSwapLoader extends AsyncTaskLoader<DeviceSwapData> {

    private String mAppInstallationId;
    private boolean mIncludeDevices;
    private DeviceSwapData mDeviceSwapData;

    /**
     * The id is the app installation to swap; includeDevices is passed to swapDevice unchanged.
     */
    public DeviceSwapLoader(Context context, String id, boolean includeDevices) {
        super(context);
        mAppInstallationId = id;
        mIncludeDevices = includeDevices;
    }

    @Override
    public DeviceSwapData loadInBackground() {
        RestClient client = new RestClient(getContext());
        return client.swapDevice(mAppInstallationId, mIncludeDevices);
    }

    @Override
    public void deliverResult(DeviceSwapData data) {
        // A reset loader discards late results, while a stopped one keeps the data but does not
        // hand it to callbacks.
        if (isReset()) {
            return;
        }

        mDeviceSwapData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged() || mDeviceSwapData == null) {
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

        if (mDeviceSwapData != null) {
            mDeviceSwapData = null;
        }
    }

    @Override
    public void onCanceled(DeviceSwapData data) {
        super.onCanceled(data);
    }
}
