package com.evvitix.ixonosott.temp1.common;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.TranslationsData;

import java.util.Map;

/**
 * Loads translation strings. The type selects either the login-screen set or the full set fetched
 * with the given params.
 */
public class TranslationsLoader extends AsyncTaskLoader<TranslationsData> {

    public static final String TAG = TranslationsLoader.class.getSimpleName();

    public enum TranslationTypes {
        PRE_LOGIN, POST_LOGIN
    }

    private TranslationsData mTranslationsData;
    private TranslationTypes mTranslationType;
    private Map<String, Iterable> mParams;

    /**
     * Stores away the application context associated with context.
     * Since Loaders can be used across multiple activities it's dangerous to
     * store the context directly.
     * @param context used to retrieve the application context.
     * @param type pre or post login
     */
    public TranslationsLoader(Context context, TranslationTypes type, Map<String, Iterable> params) {
        super(context);
        mTranslationType = type;
        mParams = params;
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of data to be
     * published by the loader.
     */
    @Override
    public TranslationsData loadInBackground() {
        // A null type throws NullPointerException here. PRE_LOGIN ignores mParams. Any enum
        // constant not listed falls to default and yields null.
        switch (mTranslationType) {
            case PRE_LOGIN:
                return new RestClient(this.getContext()).getLoginTranslations();
            case POST_LOGIN:
                return new RestClient(this.getContext()).getTranslations(mParams);
            default:
                return null;
        }
    }
    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(TranslationsData data) {
        // Data that arrives after a reset is dropped, not cached.
        if (isReset()) {
            return;
        }
        // Cache result.
        mTranslationsData = data;
        if (isStarted()) {
            // If the Loader is currently started, deliver its results.
            super.deliverResult(data);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Cached translations are reused on restart. Reload only when none exist or the content
        // changed.
        if (takeContentChanged() || mTranslationsData == null) {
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
    public void onCanceled(TranslationsData data) {
        super.onCanceled(data);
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
        if (mTranslationsData != null) {
            // Clearing the cache makes the next start load again.
            mTranslationsData = null;
        }
    }
}
