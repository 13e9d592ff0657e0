/*
 * Loads the VOD provider list off the main thread through the library's REST client, asking for
 * genres, languages and logos to be included. The last result is cached, so a restart redelivers
 * it without fetching again unless a content change was flagged. A reset drops the cache.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VodProvidersLoader extends AsyncTaskLoader<VodProvidersData> {

	public static final String TAG = VodProvidersLoader.class.getSimpleName();

	private VodProvidersData mVodProvidersData;

	@SuppressWarnings("unused")
	private int mOffset;

	@SuppressWarnings("unused")
	private int mLimit;

	/**
	 * Constructor.
	 */
	public VodProvidersLoader(Context context) {

		super(context);
	}

	@Override
	public VodProvidersData loadInBackground() {

		// LinkedHashMap keeps the parameters in insertion order. Each value is an Iterable, so one
		// key can carry several values.
		Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();

		List<String> includes = Arrays.asList("genres", "languages", "logos");

		params.put("include", includes);

		VodProvidersData vodProvidersData = new RestClient(getContext())
				.getVodProviders(params);

		return vodProvidersData;
	}

	@Override
	public void deliverResult(VodProvidersData vodProvidersData) {

		// Results that arrive after a reset are discarded. While the loader is stopped they are
		// cached but not delivered.
		if (isReset()) {

			return;
		}

		mVodProvidersData = vodProvidersData;

		if (isStarted()) {
			super.deliverResult(vodProvidersData);
		}
	}

	@Override
	protected void onStartLoading() {

		// Fetches only when nothing is cached yet or a content change was flagged. Otherwise the
		// cached result stands.
		if (takeContentChanged() || mVodProvidersData == null) {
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

		if (mVodProvidersData != null) {

			mVodProvidersData = null;
		}
	}

	@Override
	public void onCanceled(VodProvidersData vodProvidersData) {

		super.onCanceled(vodProvidersData);
	}
}
