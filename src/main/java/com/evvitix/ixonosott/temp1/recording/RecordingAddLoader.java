package com.evvitix.ixonosott.temp1.recording;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads asynchronously the add recording operation by adding the recording on the
 * server. An async task will be called to add the recording on a background
 * thread and so frees up the UI thread.
 * The parent view takes care of creating the loader if one doesn't already exist,
 * or reconnect to an existing one if it has already been created.
 */
public class RecordingAddLoader extends AsyncTaskLoader<RecordingsData> {
    public static final String TAG = "RecordingAddLoader";

    // Object that holds all required data
    private RecordingsData mRecordingsData;
    /**
     * Channel and program start and end times in milliseconds, as passed to the constructor.
     */
    private int mChannelId;
    private long mProgramStart;
    private long mProgramEnd;
    // Result of an add that finished after its load was cancelled, handed to the next load.
    private volatile RecordingsData mCanceledData;

    public RecordingAddLoader(Context context, int channelId, long startTimeMs, long endTimeMs) {
        super(context);
        mChannelId = channelId;
        mProgramStart = startTimeMs;
        mProgramEnd = endTimeMs;
    }

    /**
     * This is where the bulk of our work is done. This function is called in a
     * background thread and should generate a new set of data to be published
     * by the loader.
     */
    @Override
    public RecordingsData loadInBackground() {
        RecordingsData canceledData = mCanceledData;
        if (canceledData != null) {
            mCanceledData = null;
            return canceledData;
        }
        Map<String, Iterable> parameters = new LinkedHashMap<String, Iterable>();
        // Asks the server to include space totals so the cached free space can be updated with the
        // same response.
        parameters.put("include", Arrays.asList("npvr_space_totals"));
        RecordingsData recordingsData = new RestClient(getContext()).addRecording(mChannelId, mProgramStart, mProgramEnd, parameters);
        // The shared cache is updated only on success. A null or failed response is still returned
        // to the caller.
        if (recordingsData != null && recordingsData.isSuccessfulResponse()) {
            // update list of recordings
            RecordingsUtils.updateRecordingSpace(recordingsData.getRecordingTotalSpace());
            RecordingsUtils.addRecording(recordingsData.getAddedRecordingData());
        }
        return recordingsData;
    }

    /**
     * Called when there is new data to deliver to the client. The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(RecordingsData recordingsData) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            return;
        }

        // Kept so onStartLoading does not repeat the add once a result exists.
        mRecordingsData = recordingsData;
        if (isStarted()) {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(recordingsData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Loads only once per loader unless a content change was flagged; a second start does not
        // send the add again.
        if (takeContentChanged() || mRecordingsData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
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
    public void onCanceled(RecordingsData recordingsData) {
        super.onCanceled(recordingsData);
        if (!isReset() && recordingsData != null) {
            mCanceledData = recordingsData;
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // At this point we can release the resources associated with 'mRecordingsData'.
        if (mRecordingsData != null) {
            mRecordingsData = null;
        }
        mCanceledData = null;
    }
}
