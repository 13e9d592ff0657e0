package com.evvitix.ixonosott.temp1.login;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.DeviceFreeData;

/**
 * Loader used to remove one of the user's devices.
 */
public class DeviceDeleteLoader extends AsyncTaskLoader<DeviceFreeData> {

    private String mAppInstallationId;
    private boolean mIncludeDevices;
    private DeviceFreeData mDeviceFreeData;

    /**
     * Call this loader to remove one of the user's devices.
     * @param context to perform the call with.
     * @param appInstallationId is the ID of the device to be removed.
     */
    public DeviceDeleteLoader(Context context, String appInstallationId, boolean includeDevices) {
        super(context);
        mAppInstallationId = appInstallationId;
        mIncludeDevices = includeDevices;
    }

    @Override
    public DeviceFreeData loadInBackground() {
        RestClient client = new RestClient(getContext());
        return client.freeDevice(mAppInstallationId, mIncludeDevices);
    }

    @Override
    public void deliverResult(DeviceFreeData data) {
        // Results arriving after a reset are dropped. Otherwise the result is cached and passed on
        // only while the loader is started.
        if (isReset()) {
            return;
        }

        mDeviceFreeData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached result stops a restart from sending the removal request again. A null result
        // counts as none, so the next start repeats the request.
        if (takeContentChanged() || mDeviceFreeData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Pending work is cancelled and the cache cleared, so the next start runs a new request.
        super.onReset();

        onStopLoading();

        if (mDeviceFreeData != null) {
            mDeviceFreeData = null;
        }
    }

    @Override
    public void onCanceled(DeviceFreeData data) {
        super.onCanceled(data);
    }
}
