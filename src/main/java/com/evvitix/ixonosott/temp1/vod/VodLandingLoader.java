/*
 * Builds the landing screen's content on a background thread by calling the REST client four times
 * in a fixed order: providers, then watchlist, viewing history and active rentals. In the result
 * list, each response follows a header entry naming its section, so headers and data alternate for
 * eight entries in all. Each response is also handed to a VodUtils setter. The loader caches its
 * last result, so starting it again does not refetch unless content has changed or the loader was
 * reset.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.os.Parcelable;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.utils.VodUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VodLandingLoader extends AsyncTaskLoader<VodLandingData> {
    public static final String TAG = "VodLandingLoader";

    private VodLandingData mVodLandingData;
    /**
     * Number of items asked for in each of the watchlist, history and rentals requests, read once
     * from resources.
     */
    private final int mLoadLimit;

    public VodLandingLoader(final Context context) {
        super(context);

        mLoadLimit = context.getResources().getInteger(R.integer.rentals_watchlist_load_limit);
    }

    @Override
    public VodLandingData loadInBackground() {
        VodLandingData data = new VodLandingData();

        List<Parcelable> vodLandingData = new ArrayList<>();

        // One map is reused for every request and cleared before each, so no key carries over;
        // LinkedHashMap keeps the keys in the order they are put.
        Map<String, Iterable> parameters = new LinkedHashMap<>();

        VodHeaderData vodHeaderData = new VodHeaderData();
        vodHeaderData.setItemType(VodHeaderData.ItemTypes.LIBRARIES);
        vodHeaderData.setTitleResId(com.evvitix.ixonosottlibrary.R.string.libraries);
        vodLandingData.add(vodHeaderData);

        parameters.clear();
        parameters.put("include", Arrays.asList(new String[] {
                "genres", "languages", "logos"}));

        VodProvidersData providersData = new RestClient(getContext()).getVodProviders(parameters);
        vodLandingData.add(providersData);
        // The return code is set after each request in turn, ending with the rentals request's
        // code.
        data.setReturnCode(providersData.getReturnCode());
        VodUtils.setVodProvidersData(providersData);

        vodHeaderData = new VodHeaderData();
        vodHeaderData.setItemType(VodHeaderData.ItemTypes.WATCHLIST);
        vodHeaderData.setTitleResId(com.evvitix.ixonosottlibrary.R.string.watchlist);
        vodHeaderData.setLabelResId(com.evvitix.ixonosottlibrary.R.string.vod_see_all);
        vodLandingData.add(vodHeaderData);

        parameters.clear();
        parameters.put("include", Arrays.asList(new String[] {
                "details", "images", "assets"}));
        parameters.put("watchlist", Arrays.asList(new String[] {"require"}));
        parameters.put("series_format", Arrays.asList(new String[] {"series"}));
        parameters.put("order_by", Arrays.asList(new String[] {"watchlist_added"}));
        parameters.put("order_direction", Arrays.asList(new String[] {"desc"}));
        // Arrays.asList on a single int gives a one-element list holding the boxed limit.
        parameters.put("limit", Arrays.asList(mLoadLimit));

        VodsData vodsData = new RestClient(getContext()).getVods(parameters);
        // Tags the response so consumers of the list can tell the three VodsData sections apart.
        vodsData.setDataType(VodsData.DataTypes.WATCHLIST);
        vodLandingData.add(vodsData);
        data.setReturnCode(vodsData.getReturnCode());
        VodUtils.setVodWatchlistData(vodsData);

        vodHeaderData = new VodHeaderData();
        vodHeaderData.setItemType(VodHeaderData.ItemTypes.HISTORY);
        vodHeaderData.setTitleResId(com.evvitix.ixonosottlibrary.R.string.history);
        vodHeaderData.setLabelResId(com.evvitix.ixonosottlibrary.R.string.vod_see_all);
        vodLandingData.add(vodHeaderData);

        parameters.clear();
        parameters.put("include", Arrays.asList(new String[] {
                "details", "images", "assets"}));
        parameters.put("rentals_history", Arrays.asList(new String[] {"require"}));
        parameters.put("order_by", Arrays.asList(new String[] {"rentals"}));
        parameters.put("order_direction", Arrays.asList(new String[] {"desc"}));
        parameters.put("limit", Arrays.asList(mLoadLimit));

        vodsData = new RestClient(getContext()).getVods(parameters);
        vodsData.setDataType(VodsData.DataTypes.HISTORY);
        vodLandingData.add(vodsData);
        data.setReturnCode(vodsData.getReturnCode());
        VodUtils.setVodHistoryData(vodsData);

        vodHeaderData = new VodHeaderData();
        vodHeaderData.setItemType(VodHeaderData.ItemTypes.RENTALS);
        vodHeaderData.setTitleResId(com.evvitix.ixonosottlibrary.R.string.rentals);
        vodHeaderData.setLabelResId(com.evvitix.ixonosottlibrary.R.string.vod_see_all);
        vodLandingData.add(vodHeaderData);

        parameters.clear();
        parameters.put("include", Arrays.asList(new String[] {
                "details", "images", "assets"}));
        parameters.put("rentals_active", Arrays.asList(new String[] {"require"}));
        parameters.put("vod_types", Arrays.asList(new String[] {"tvod"}));
        parameters.put("order_by", Arrays.asList(new String[] {"rentals"}));
        parameters.put("order_direction", Arrays.asList(new String[] {"desc"}));
        parameters.put("limit", Arrays.asList(mLoadLimit));

        vodsData = new RestClient(getContext()).getVods(parameters);
        vodsData.setDataType(VodsData.DataTypes.RENTALS);
        vodLandingData.add(vodsData);
        data.setReturnCode(vodsData.getReturnCode());
        VodUtils.setVodRentalsData(vodsData);

        data.setVodLandingData(vodLandingData);
        return data;
    }

    @Override
    public void deliverResult(VodLandingData data) {
        // A result that arrives after reset is dropped and not cached.
        if(isReset()) return;
        mVodLandingData = data;
        // The result is cached even while stopped, so the next start can skip loading, but it is
        // delivered to the fragment only while started.
        if (isStarted()) super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Fetches only when nothing is cached or onContentChanged was signalled; otherwise
        // starting makes no new request.
        if (takeContentChanged() || mVodLandingData == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Cancels an in-flight fetch, whose result then goes to onCanceled instead of
        // deliverResult.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        // Clearing the cache makes the next onStartLoading fetch again.
        if(mVodLandingData != null) mVodLandingData = null;
    }

    @Override
    public void onCanceled(VodLandingData data) {
        super.onCanceled(data);
    }
}
