/*
 * Fetches the recordings list from the server in the background with the given parameters and,
 * when the response succeeds, stores it as the app's recording data through RecordingsUtils. The
 * last result is cached: a start triggers a new fetch only when nothing is cached or content has
 * changed, results arriving after a reset are dropped, and a reset clears the cache.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;

import java.util.Map;

/**
 * A loader returning list of recordings
 */
public class RecordingsLoader extends AsyncTaskLoader<RecordingsData> {

    public static final String TAG = "RecordingsLoader";

    private RecordingsData mRecordingsData;
    private Map<String, Iterable> mParams;

    public RecordingsLoader(Context context, Map<String, Iterable> params) {
        super(context);
        mParams = params;
    }

    @Override
    public RecordingsData loadInBackground() {
        RecordingsData recordingsData = null;
        RestClient restClient = new RestClient(getContext());
        recordingsData = restClient.getRecordings(mParams);
        if (recordingsData != null && recordingsData.isSuccessfulResponse()) {
            RecordingsUtils.setRecordingData(recordingsData);
        }
        return recordingsData;
    }

    @Override
    public void deliverResult(RecordingsData data) {
        if (isReset()) {
            return;
        }

        // The result is cached even while the loader is stopped, so a later start skips a new
        // fetch unless content has changed.
        mRecordingsData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()  || mRecordingsData == null) {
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

        if (mRecordingsData != null) {
            mRecordingsData = null;
        }
    }

    @Override
    public void onCanceled(RecordingsData data) {
        super.onCanceled(data);
    }
}
