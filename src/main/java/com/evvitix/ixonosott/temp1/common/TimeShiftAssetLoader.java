package com.evvitix.ixonosott.temp1.common;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.AssetsData;
import com.evvitix.ixonosottlibrary.json.JsonValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads time-shift assets for one program window on a channel. The result always holds the default
 * playout at index 0. Only when casting is enabled does it add a Chromecast playout at index 1.
 */
public class TimeShiftAssetLoader extends AsyncTaskLoader<List<AssetsData>> {

    private List<AssetsData> mAssetsData;
    private int mChannelId;
    private long mProgramStart;
    private long mProgramEnd;
    private boolean mCastEnabled;

    /**
     * Stores away the application context associated with context.
     * Since Loaders can be used across multiple activities it's dangerous to
     * store the context directly.
     *
     *
     * @param context used to retrieve the application context.
     */
    public TimeShiftAssetLoader(Context context, int channelid, long start, long end) {
        super(context);
        mChannelId = channelid;
        mProgramStart = start;
        mProgramEnd = end;
        // Read once here, so a changed resource value affects only loaders created afterwards.
        mCastEnabled = context.getResources().getBoolean(R.bool.chrome_cast_enabled);
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of data to be
     * published by the loader.
     */
    @Override
    public List<AssetsData> loadInBackground() {

        List<AssetsData> assets = new ArrayList<>();
        Map<String, Iterable> parms = new LinkedHashMap<>();

        // Null parameters request the default playout.
        assets.add(new RestClient(this.getContext()).getTimeShiftAssets(mChannelId, mProgramStart, mProgramEnd, null));

        // Get Chromecast playout if supported.
        if (mCastEnabled) {
            // The same request again with playout_mode set, producing the cast variant as a
            // separate entry.
            parms.put("playout_mode", Collections.singletonList(JsonValues.CHROMECAST));
            assets.add(new RestClient(this.getContext()).getTimeShiftAssets(mChannelId, mProgramStart, mProgramEnd, parms));
        }

        return assets;
    }
    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<AssetsData> assets) {
        // Results that arrive after a reset are dropped, not cached.
        if (isReset()) {
            return;
        }
        // Cache result.
        mAssetsData = assets;
        if (isStarted()) {
            // If the Loader is currently started, deliver its results.
            super.deliverResult(assets);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // On restart the cached list is reused. Reload only when nothing is cached yet or the
        // content changed.
        if (takeContentChanged() || mAssetsData == null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<AssetsData> assets) {
        super.onCanceled(assets);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // Clear cached data
        if (mAssetsData != null) {
            // Clearing the cache forces a fresh load on the next start.
            mAssetsData = null;
        }
    }
}
