/*
 * Sends an update for one recording to the server in the background and, on a successful response,
 * writes the updated recording into local storage through RecordingsUtils. The last result is
 * cached in mRecordingsData: onStartLoading reloads only when nothing is cached or content has
 * changed, deliverResult drops results after a reset and passes them on only while started, and a
 * reset clears the cache so the next start sends the update again.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;

import java.util.Map;

/**
 * Loader for updating recording
 */
public class RecordingUpdateLoader extends AsyncTaskLoader<RecordingsData> {

    public static final String TAG = "RecordingUpdateLoader";

    private RecordingsData mRecordingsData;
    private int mRecordingId;
    private Map<String, Iterable> mParams;

    public RecordingUpdateLoader(Context context, int recordingId, Map<String, Iterable> params) {
        super(context);
        mRecordingId = recordingId;
        mParams = params;
    }

    @Override
    public RecordingsData loadInBackground() {
        RecordingsData recordingsData = null;
        RestClient restClient = new RestClient(getContext());
        recordingsData = restClient.updateRecording(mRecordingId, mParams);
        // A null or failed response is still returned to the caller, but the stored recording is
        // left unchanged.
        if (recordingsData != null && recordingsData.isSuccessfulResponse()) {
            RecordingsUtils.updateRecoding(recordingsData.getUpdatedRecordingData());
        }
        return recordingsData;
    }

    @Override
    public void deliverResult(RecordingsData data) {
        if (isReset()) {
            return;
        }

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
