package com.evvitix.ixonosott.temp1.login;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.DeviceListData;

/**
 * Loads a list of devices related to the already logged-in user.
 */
public class DeviceListLoader extends AsyncTaskLoader<DeviceListData> {

    private DeviceListData mDeviceListData;

    /**
     * Call this loader to provide a list of devices related to the logged in user.
     * @param context to perform the call with.
     */
    public DeviceListLoader(Context context) {
        super(context);
    }

    @Override
    public DeviceListData loadInBackground() {
        RestClient client = new RestClient(getContext());
        return client.getDeviceList();
    }

    @Override
    public void deliverResult(DeviceListData data) {
        // Late results after a reset are dropped. Others are cached and delivered only while the
        // loader is started.
        if (isReset()) {
            return;
        }

        mDeviceListData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A restart reuses the cached list unless content changed. A null list is never cached, so
        // it is fetched again.
        if (takeContentChanged() || mDeviceListData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels pending work and clears the cache so the next start fetches again.
        super.onReset();

        onStopLoading();

        if (mDeviceListData != null) {
            mDeviceListData = null;
        }
    }

    @Override
    public void onCanceled(DeviceListData data) {
        super.onCanceled(data);
    }
}
