package com.evvitix.ixonosott.temp1.recording;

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
 * Loader class to load recording assets in the background thread
 */
public class RecordingAssetLoader extends AsyncTaskLoader<List<AssetsData>> {

    public static final String TAG = "RecordingAssetLoader";
    private List<AssetsData> mAssetsData;
    private int mRecordingId;
    private boolean mCastEnabled;
    /**
     * Creates recording assets loader.
     *
     * @param context application context
     * @param recordingId recording id
     */
    public RecordingAssetLoader(Context context, int recordingId) {
        super(context);
        mRecordingId = recordingId;
        // The cast flag is read once here, so a loader that already exists keeps the value it was
        // built with.
        mCastEnabled = context.getResources().getBoolean(R.bool.chrome_cast_enabled);
    }

    @Override
    public List<AssetsData> loadInBackground() {
        List<AssetsData> assetsData = new ArrayList<>();

        // These parameters are filled and sent only in the cast branch.
        Map<String, Iterable> parameters = new LinkedHashMap<>();
        // The default request always comes first. When cast is enabled, the Chromecast request is
        // added second, so callers get one or two entries in that order.
        assetsData.add(new RestClient(getContext()).getRecordingAssets(mRecordingId, null));

        if (mCastEnabled) {
            parameters.put("playout_mode", Collections.singletonList(JsonValues.CHROMECAST));
            assetsData.add(new RestClient(getContext()).getRecordingAssets(mRecordingId, parameters));
        }

        return assetsData;
    }


    @Override
    public void deliverResult(List<AssetsData> data) {

        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            return;
        }

        // The result is cached so that onStartLoading can skip the network call when data is
        // already present.
        mAssetsData = data;
        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the client.
            super.deliverResult(data);
        }

    }

    /**
     * Starts a load if the  assets data is empty or if content changed
     */
    @Override
    protected void onStartLoading() {
        // A request is sent only when nothing is cached yet or the content was marked changed.
        if (takeContentChanged() || mAssetsData == null) {
            forceLoad();
        }
    }

     @Override
     protected void onStopLoading() {
     // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<AssetsData> assetsDataList) {
        super.onCanceled(assetsDataList);

        // At this point we can release the resources associated with 'assetsData' if needed.
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        // At this point we can release the resources associated with 'assetsData' if needed.
        if (mAssetsData != null) {
            // Dropping the cache makes the next start issue a new request.
            mAssetsData = null;
        }

    }

}
