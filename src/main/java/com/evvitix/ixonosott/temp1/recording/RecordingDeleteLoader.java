package com.evvitix.ixonosott.temp1.recording;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader class to delete recording in the background thread
 */
public class RecordingDeleteLoader extends AsyncTaskLoader<RecordingsData> {

    public static final String TAG = "RecordingDeleteLoader";
    private List<Integer> mRecordingIds = new ArrayList<>();
    private RecordingsData mRecordingsData;

    public RecordingDeleteLoader(Context context, int recordingId) {
        super(context);
        mRecordingIds.add(recordingId);
    }
    /**
     * Creates recording delete loader.
     *
     * @param ids recordings ids
     */
    public RecordingDeleteLoader(long[] ids) {
        // This constructor always uses the application context, not a caller-supplied one.
        super(MainApplication.getContext());
        for (int i = 0; i < ids.length; i++) {
            // Each id is narrowed to int, so ids are expected to fit the int range. Larger values
            // keep only their low 32 bits.
            mRecordingIds.add((int)ids[i]);
        }
    }

    @Override
    public RecordingsData loadInBackground() {
        Map<String, Iterable> parameters = new LinkedHashMap<>();
        // The server is asked to include space totals so the locally stored recording space can be
        // refreshed from the same response.
        parameters.put("include", Arrays.asList(new String[]{"npvr_space_totals"}));
        RecordingsData recordingsData = new RestClient(getContext()).deleteRecordings(mRecordingIds, parameters);
        // Local space and the recordings cache change only on a successful response. Otherwise the
        // result, even null, is returned untouched.
        if (recordingsData != null && recordingsData.isSuccessfulResponse()) {
            RecordingsUtils.updateRecordingSpace(recordingsData.getRecordingTotalSpace());
            RecordingsUtils.removeRecordings(recordingsData.getDeletedRecordingsData());
        }
        return  recordingsData;
    }

    @Override
    public void deliverResult(RecordingsData data) {

        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the recorded programs.
            return;
        }

        mRecordingsData = data;
        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the client.
            super.deliverResult(data);
        }

    }

    /**
     * Starts a load if the recordings data is empty or if content changed
     */
    @Override
    protected void onStartLoading() {
        // Once a delete result is cached, restarting this loader does not send the delete again.
        // That happens only after a content change or a reset.
        if (takeContentChanged() || mRecordingsData == null) {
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
    public void onCanceled(RecordingsData recordingsData) {
        super.onCanceled(recordingsData);

        // At this point we can release the resources associated with 'recordingsData' if needed.
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        // At this point we can release the resources associated with 'recordingsData' if needed.
        if (mRecordingsData != null) {
            // With the cache cleared, a later start deletes again.
            mRecordingsData = null;
        }

    }

}
