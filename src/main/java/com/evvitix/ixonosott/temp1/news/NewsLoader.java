package com.evvitix.ixonosott.temp1.news;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.NewsData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the news list, first marking the given ids read when there are any.
 */
public class NewsLoader extends AsyncTaskLoader<NewsData> {
    public static final String TAG = "NewsLoader";

    private NewsData                  mNewsData;
    /**
     * The constructor without ids leaves this empty, which always leads to a plain fetch.
     */
    private List<Integer>             mReadNewsIds        = new ArrayList<>();
    private Map<String, Iterable>     mParams             = new LinkedHashMap<>();

    // Is called when a new Loader needs to be created
    // This is run on the main thread
    public NewsLoader(final Context context, final List<Integer> readNewsIds, final Map<String, Iterable> params) {
        super(context);
        // Kept by reference, not copied. The fragment clears this same list after a successful
        // load.
        mReadNewsIds = readNewsIds;
        mParams = params;
    }

    public NewsLoader(final Context context, final Map<String, Iterable> params) {
        super(context);
        mParams = params;
    }

    // Part of the Loader's lifecycle: loadInBackground is started on a worker thread by onStartLoading
    @Override
    public NewsData loadInBackground() {
        // With ids, the mark-read call also returns the news; otherwise it is a plain fetch with
        // the same params.
        if (mReadNewsIds.size() > 0) {
            return new RestClient(getContext()).markNewsRead(mReadNewsIds, mParams);
        } else {
            return new RestClient(getContext()).getNews(mParams);
        }
    }

    // Is called when there is new data to be delivered to the listener.
    // This does this on the main thread.
    @Override
    public void deliverResult(final NewsData data) {
        // Results arriving after a reset are dropped.
        if (isReset()) {
            return;
        }
        // Cached so a later start does not reload.
        mNewsData = data;

        if (isStarted()) {
            // If the Loader has been started and has not been stopped since deliverResult,
            // we can deliver the results
            super.deliverResult(data);
        }
    }

    // When the Loader is set to be Started, onStartLoading is responsible for dispatching the load request to start the load.
    // This is done on the main thread
    @Override
    protected void onStartLoading() {
        // Loads on the first start or after a content change. Otherwise nothing new is fetched.
        if (takeContentChanged() || mNewsData == null) {
            forceLoad();
        }
    }

    // Is called when the Loader is stopped.
    // This is done on the main thread.
    @Override
    protected void onStopLoading() {
        // Stopping cancels an in-flight load but keeps the cached data.
        cancelLoad();
    }

    // Is called when the data needs to be discarded.
    // This does this on the main thread.
    @Override
    protected void onReset() {
        super.onReset();
        // Reset also cancels any load and drops the cache, so the next start fetches again.
        onStopLoading();
        if (mNewsData != null) {
            mNewsData = null;
        }
    }

    // Is called if the task is canceled before it was completed.
    // This is done on the main thread.
    @Override
    public void onCanceled(final NewsData data) {
        super.onCanceled(data);
    }
}
