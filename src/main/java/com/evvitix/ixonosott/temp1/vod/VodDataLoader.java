package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.VodsData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loader to fetch a VODs from UI via RestClient.
 */
public class VodDataLoader extends AsyncTaskLoader<VodsData> {

    // Log TAG
    public static final String TAG = VodDataLoader.class.getSimpleName();

    // Content data
    private VodsData mVodsData;

    // Limit number of maximum items returned
    private int mLimit;
    // Offset items in list
    private int mOffset;

    // If request is search type, contains search text
    private String mSearchText = "";
    // Id of the provider if was passed as attribute
    private int mProviderId = -1;
    // Id of the series if was passed as attribute
    private int mSeriesId = -1;
    // Id of the genre if was passed as attribute
    private int mGenreId = -1;
    // Type of Vod data to load
    private String mType = "series";

    /**
     * Constructor initializes variables.
     * @param context Context
     * @param type type of vod data to load
     * @param searchText String which is going to be looking for
     * @param limit max data
     * @param offset skipped data
     */
    public VodDataLoader(Context context, String type, String searchText, int limit, int offset) {
        // Initializes variables
        super(context);
        // type selects the request branch in loadInBackground and must not be null. searchText is
        // used only when type is "search". Provider, genre and series ids stay -1 here.
        mType = type;
        mLimit = limit;
        mOffset = offset;
        mSearchText = searchText;
    }

    /**
     * Constructor initializes variables.
     * @param context Context
     * @param providerId of wanted vod data
     * @param genreId of wanted vod data
     * @param limit max data
     * @param offset skipped data
     */
    public VodDataLoader(Context context, int providerId, int genreId, int limit, int offset) {
        // Initializes variables
        super(context);
        // This constructor always uses the "vod_ids" branch, filtered by genre and provider.
        mType = "vod_ids";
        mGenreId = genreId;
        mProviderId = providerId;
        mLimit = limit;
        mOffset = offset;
    }

    /**
     * Constructor initializes variables.
     * @param context Context
     * @param seriesId of wanted vod data
     * @param limit max data
     * @param offset skipped data
     */
    public VodDataLoader(Context context, int seriesId, int limit, int offset) {
        // Initializes variables
        super(context);
        // This constructor always requests the episodes of one series.
        mType = "series";
        mSeriesId = seriesId;
        mLimit = limit;
        mOffset = offset;
    }

    /**
     * Function to do long time operations in background.
     * If result is canceled after operation started it can be dropped.
     * @return data based from RestClient
     */
    @Override
    public VodsData loadInBackground() {
        // Map of additional options
        Map<String, Iterable> options = new LinkedHashMap<String, Iterable>();

        // Specify what additional data should be included to Vod request
        options.put("include", Arrays.asList("details", "images", "assets"));

        // If we want just some vods
        if (mType.equals("vod_ids")) {
            // Only these type values add filters. Any other type sends just the include list plus
            // limit and offset.
            options.put("genre_id", Arrays.asList(mGenreId));
            options.put("provider_ids", Arrays.asList(mProviderId));
            options.put("order_by", Arrays.asList("title"));
            options.put("series_format", Arrays.asList("series"));
        }
        // If we want episodes of series
        else if (mType.equals("series")) {
            // mSeriesId is -1 unless the series constructor set it.
            options.put("series_ids", Arrays.asList(mSeriesId));
            options.put("series_format", Arrays.asList("series_episodes"));
        }
        // If content need to be found with text
        else if (mType.equals("search")) {
            options.put("search", Arrays.asList(mSearchText));
        }
        // If we want rentals
        else if (mType.equals("rentals_active")) {
            options.put("rentals_active", Arrays.asList("require"));
            options.put("vod_types", Arrays.asList("tvod"));
            options.put("order_by", Arrays.asList("rentals"));
            options.put("order_direction", Arrays.asList("desc"));
        }
        // If we want rental history
        else if (mType.equals("rentals_history")) {
            options.put("rentals_history", Arrays.asList("require"));
            options.put("order_by", Arrays.asList("rentals"));
            options.put("order_direction", Arrays.asList("desc"));
        }
        // If we want watchlist
        else if (mType.equals("watchlist")) {
            options.put("watchlist", Arrays.asList("require"));
            options.put("series_format", Arrays.asList("series"));
            options.put("order_by", Arrays.asList("watchlist_added"));
            options.put("order_direction", Arrays.asList("desc"));
        }

        // Set limit to request
        if (mLimit != -1) {
            // -1 leaves limit out of the request.
            options.put("limit", Arrays.asList(mLimit));
        }

        // Set offset to request
        if (mOffset != -1) {
            // -1 leaves offset out, for example offset 20 with limit 10 asks for items 21 to 30.
            options.put("offset", Arrays.asList(mOffset));
        }

        // Get latest vod data from server
        VodsData data = new RestClient(getContext()).getVods(options);
        // The data type is tagged after the response so receivers can tell rentals, history and
        // watchlist lists apart. Other types keep whatever getVods set.
        if (mType.equals("rentals_active")) {
            data.setDataType(VodsData.DataTypes.RENTALS);

        } else if (mType.equals("rentals_history")) {
            data.setDataType(VodsData.DataTypes.HISTORY);

        } else if (mType.equals("watchlist")) {
            data.setDataType(VodsData.DataTypes.WATCHLIST);
        }
        return data;
    }

    /**
     * Delivers the result of {@link VodDataLoader#loadInBackground}.
     * It is called by the framework if content is available for delivery to the client.
     * @param data {@link VodsData}
     */
    @Override
    public void deliverResult(VodsData data) {
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            return;
        }

        // Store result and deliver if the Loader is currently started.
        mVodsData = data;
        // The result is cached even while stopped, so a restart reuses it without a new request.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Called when the loader is about to start.
     * Makes sure that {@link VodDataLoader#loadInBackground} is called.
     */
    @Override
    protected void onStartLoading() {
        // If we have data then use it, if task needs to perform then force it
        if (takeContentChanged() || mVodsData == null) {
            // A new request starts only when nothing is cached or content was flagged as changed.
            forceLoad();
        }
    }

    /**
     * Make sure that load is always cancel after result.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Resets the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Release content data
        if (mVodsData != null) {
            // After reset, the next start fetches again.
            mVodsData = null;
        }
    }

    /**
     * Used to finish up a loading task when it is canceled.
     * @param data {@link VodsData}
     */
    @Override
    public void onCanceled(VodsData data) {
        super.onCanceled(data);
    }
}
