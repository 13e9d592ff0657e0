/*
 * Sends one watchlist add or remove request through RestClient for an id and a series flag, off
 * the main thread. It keeps the result in mGenericData, and a later start requests again only if
 * nothing is stored or the content was marked changed.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.GenericData;

/**
 * VOD Watchlist loader.
 */

public class VodWatchlistLoader extends AsyncTaskLoader<GenericData> {

    public static final String TAG = "VodWatchlistLoader";

    public enum ActionTypes {
        ADD, REMOVE
    }

    private int mVodId;
    private boolean mIsSeries;
    private ActionTypes mActionType;
    /**
     * Last result; null means no request has finished since creation or reset.
     */
    private GenericData mGenericData;

    public VodWatchlistLoader(Context context, int vodId, boolean isSeries, ActionTypes actionType) {
        super(context);

        mVodId = vodId;
        mIsSeries = isSeries;
        mActionType = actionType;
    }

    @Override
    public GenericData loadInBackground() {
        switch (mActionType) {
            case ADD:
                return new RestClient(getContext()).watchListAdd(mVodId, mIsSeries);
            case REMOVE:
                return new RestClient(getContext()).watchListRemove(mVodId, mIsSeries);
            default:
                return null;
        }
    }

    @Override
    public void deliverResult(GenericData genericData) {
        // Results arriving after a reset are dropped and not stored.
        if (isReset()) {
            return;
        }

        mGenericData = genericData;

        // The result is stored even while stopped, but it is handed to the callbacks only while
        // started.
        if (isStarted()) {
            super.deliverResult(genericData);
        }
    }

    @Override
    protected void onStartLoading() {
        // Otherwise a start with a stored result sends nothing and does not deliver it again.
        if (takeContentChanged() || mGenericData == null) {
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
        // Cancels any request in flight and clears the stored result, so the next start sends a
        // new request.
        onStopLoading();

        if (mGenericData != null) {
            mGenericData = null;
        }
    }

    @Override
    public void onCanceled(GenericData genericData) {
        super.onCanceled(genericData);
    }
}
