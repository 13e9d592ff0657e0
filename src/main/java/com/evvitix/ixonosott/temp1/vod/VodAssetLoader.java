package com.evvitix.ixonosott.temp1.vod;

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
 * Loader to fetch a VOD {@link AssetsData} from UI via RestClient.
 */
public class VodAssetLoader extends AsyncTaskLoader<List<AssetsData>> {

    // Log TAG
    public static final String TAG = VodAssetLoader.class.getSimpleName();

    // Content data
    private List<AssetsData> mAssetsData;
    // VodId specify vod which is request
    private int mVodId;
    // Asset type (movie/trailer)
    private AssetTypes mAssetType;
    // Asset id to fetch
    private int mAssetId;
    // Asset types
    public static enum AssetTypes {MOVIE, TRAILER};
    // Is chrome cast enabled
    private boolean mCastEnabled = false;

    /**
     * Constructor initializes variables.
     * @param context Context
     * @param vodId VOD content id
     * @param assetId Asset id to load, -1 for any
     * @param assetType Asset type to load
     */
    public VodAssetLoader(Context context, int vodId, int assetId, AssetTypes assetType) {
        // Initializes variables
        super(context);
        mVodId = vodId;
        mAssetId = assetId;
        mAssetType = assetType;
        mCastEnabled = context.getResources().getBoolean(R.bool.chrome_cast_enabled);
    }

    /**
     * Function to do long time operations in background.
     * If result is canceled after operation started it can be dropped.
     * @return data based from RestClient
     */
    @Override
    public List<AssetsData> loadInBackground() {

        // List of assets data to return
        List<AssetsData> assets = new ArrayList<AssetsData>();

        // Map of additional options
        Map<String, Iterable> options = new LinkedHashMap<String, Iterable>();
        // A null asset type sends no asset_type filter.
        if (mAssetType != null) {
            options.put("asset_type", Collections.singletonList(mAssetType));
        }

        // If we want exact asset
        if (mAssetId != -1) {
            // -1 means any asset, so the asset_id filter is left out.
            options.put("asset_id", Collections.singletonList(mAssetId));
        }

        // Get assets for normal playout
        AssetsData normalData = new RestClient(getContext()).getVodAssets(mVodId, options);
        // Result order is fixed: index 0 holds normal playout assets. Index 1 exists only when
        // chrome cast is enabled.
        assets.add(normalData);

        if (mCastEnabled) {
            // Get assets for chrome cast playout
            options.put("playout_mode", Collections.singletonList(JsonValues.CHROMECAST));
            // The same options map is reused, so the cast request keeps any asset_type and
            // asset_id filters and only adds playout_mode. Two separate requests are made.
            AssetsData chromeCastData = new RestClient(getContext()).getVodAssets(mVodId, options);
            assets.add(chromeCastData);
        }

        return assets;
    }

    /**
     * Delivers the result of {@link VodAssetLoader#loadInBackground}.
     * It is called by the framework if content is available for delivery to the client.
     * @param data {@link AssetsData}
     */
    @Override
    public void deliverResult(List<AssetsData> data) {
        // A result arriving after reset is dropped and not cached.
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            return;
        }

        // Store result and deliver if the Loader is currently started.
        mAssetsData = data;
        // The result is cached even while stopped, so the next onStartLoading finds it and skips a
        // new request.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Called when the loader is about to start.
     * Makes sure that {@link VodAssetLoader#loadInBackground} is called.
     */
    @Override
    protected void onStartLoading() {
        // If we have data then use it, if task needs to perform then force it
        if (takeContentChanged() || mAssetsData == null) {
            // A new request starts only when nothing is cached or content was flagged as changed.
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
        if (mAssetsData != null) {
            // Clearing the cache makes the next start request the assets again.
            mAssetsData = null;
        }
    }

    /**
     * Used to finish up a loading task when it is canceled.
     * @param data {@link AssetsData}
     */
    @Override
    public void onCanceled(List<AssetsData> data) {
        super.onCanceled(data);
    }
}
