/*
 * Loads the channel list with its EPG data through a ChannelsLoader and shows it as a now/next
 * list, with a loading indicator and an error view that has a retry button. Every load, whether
 * the first one or a restart from updateEpgData or the retry button, goes through onCreateLoader
 * and then onLoadFinished. onCreateLoader stops the minute refresh and shows the indicator.
 * onLoadFinished fills the adapter, stores the channels in EpgUtils and restarts the refresh on
 * success; on an expired token it opens login, and on an error it shows the error view. The
 * refresh timer redraws the list on each full minute so the progress bars follow the clock. Row
 * clicks come back from the adapter, are filtered for -1 indexes, and are passed on to this
 * fragment's own listener.
 */
package com.evvitix.ixonosott.temp1.nownext;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.ChannelsLoader;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fragment that loads the channels with their EPG data and
 * displays them in a now/next list.
 */

public class NowNextFragment extends Fragment implements View.OnClickListener, NowNextAdapter.OnNowNextAdapterListener,
        LoaderManager.LoaderCallbacks<ChannelsData> {

    public static final String TAG = NowNextFragment.class.getSimpleName();

    /**
     * Bundle key read in onCreateLoader; if the key or the whole bundle is missing, the cache is
     * used.
     */
    public static final String USE_CACHE = "useCache";

    /**
     * Listener for channel loading and click events of this fragment.
     */
    public interface OnNowNextFragmentListener {
        /**
         * Called after every load, with true only for a SUCCESS response.
         */
        void onChannelLoadingFinished(boolean success);

        void onChannelClicked(int channelIndex, int programIndex);

        /**
         * Receives the ChannelData itself, looked up from the adapter by position.
         */
        void onProgrammeClicked(ChannelData channelData, int channelIndex, int programIndex);
    }

    /* A handler object - used for updating the ui.  */
    private Handler mHandler;

    /* A custom adapter used for displaying the channel list with the current program. */
    private NowNextAdapter mAdapter;

    /**
     * Optional; every call on it is guarded by a null check.
     */
    private OnNowNextFragmentListener mListener;

    private View mRootView;

    /* Temp views loading indicator */
    private View mLoadingIndicator;

    /* Temp views error indicator */
    private View mErrorView;

    private ListView mNowNextList;

    /**
     * False while a load is running and true once onLoadFinished has run, whatever the result;
     * read through isLoadFinished.
     */
    private boolean mLoadFinished = false;

    /**
     * Read from resources in onCreateView before the loader starts, because generateRequestParams
     * adds chromecast_streams only when this is true.
     */
    private boolean mCastEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, but onCreateView still builds a new
        // adapter for each new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.fragment_nownext, container, false);

        mErrorView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_view);
        ((TextView) mErrorView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_text))
                .setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.general_error));
        mLoadingIndicator = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.nownext_loading_indicator);
        mNowNextList = (ListView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.nownext_list);

        mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_refresh_btn)
                .setOnClickListener(this);

        mAdapter = new NowNextAdapter(getActivity());
        mNowNextList.setAdapter(mAdapter);

        mAdapter.setListener(this);
        mCastEnabled = getResources().getBoolean(com.evvitix.ixonosott.temp1.R.bool.chrome_cast_enabled);

        // initialize the loader.
        getLoaderManager().initLoader(2, null, this);

        return mRootView;
    }


    public void setListener(OnNowNextFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public Loader<ChannelsData> onCreateLoader(int id, Bundle options) {
        // Stops the minute refresh so it does not redraw rows while new data loads; onLoadFinished
        // restarts it only on success.
        stopRefreshTimer();
        mLoadFinished = false;
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // initLoader passes no bundle, so the first load may use the cache; the retry button
        // passes false to force fresh data.
        boolean useCache = true;
        if (options != null) {
            useCache = options.getBoolean(USE_CACHE, true);
        }

        return new ChannelsLoader(MainApplication.getContext(), generateRequestParams(), useCache, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopRefreshTimer();
    }

    @Override
    public void onLoadFinished(Loader<ChannelsData> loader, ChannelsData channels) {
        // The indicator is hidden for every response status.
        mLoadingIndicator.setVisibility(View.GONE);

        boolean success = false;
        switch (ErrorUtil.getResponseStatus(channels)) {
            case SUCCESS: {
                success = true;

                mErrorView.setVisibility(View.GONE);

                // cleared is true, so the new channels replace the old rows instead of being
                // appended.
                mAdapter.addAll(channels, true);
                // Also hands the loaded channels to EpgUtils.
                EpgUtils.setChannelsData(channels);
                startRefreshTimer();
                break;
            }
            // An expired token sends the user to the login screen; the list and the error view are
            // left as they are.
            case TOKEN_EXPIRED: {
                ErrorUtil.startLoginActivity(getActivity());
                break;
            }
            case ERROR: {
                mErrorView.setVisibility(View.VISIBLE);
                break;
            }
        }

        if (mListener != null) {
            mListener.onChannelLoadingFinished(success);
        }

        // Set after the listener has been notified, whatever the outcome.
        mLoadFinished = true;
    }

    /**
     * Creates the input parameter collection.
     *
     * @return collection of required input parameters.
     */
    private Map<String, Iterable> generateRequestParams() {
        // LinkedHashMap keeps the parameters in insertion order; each value is an Iterable, so
        // single values are wrapped in one-element lists.
        Map<String, Iterable> parameters = new LinkedHashMap<String, Iterable>();

        // Prepare include parameters
        ArrayList<String> include = new ArrayList<String>();
        include.add("epg_info");
        include.add("epg_programs");
        include.add("epg_images");
        include.add("channel_logos");
        include.add("streams");

        if (mCastEnabled) {
            include.add("chromecast_streams");
        }

        parameters.put("include", include);

        parameters.put("epg_from_cutoff", Arrays.asList("program_end"));
        parameters.put("epg_to_cutoff", Arrays.asList("program_start"));
        // The EPG window runs from TimeUtil's day start at offset 0 to getDayEndUnixTime(0, 4).
        parameters.put("epg_from", Arrays.asList(TimeUtil.getDayStartUnixTime(0)));

        parameters.put("epg_to", Arrays.asList(TimeUtil.getDayEndUnixTime(0, 4)));

        return parameters;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Update header title.

        TextView header = (TextView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.now_next_header);
        // The header text is set here, whenever the options menu is created, using the translated
        // now/next string.
        header.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.now_next));

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Restarts loader id 2 with the given cache flag; restartLoader replaces the previous loader,
     * so onCreateLoader and onLoadFinished run again.
     */
    public void updateEpgData(boolean useCache) {
        Bundle args = new Bundle();
        args.putBoolean(USE_CACHE, useCache);

        getLoaderManager().restartLoader(2, args, this);
    }

    @Override
    public void onLoaderReset(Loader<ChannelsData> loader) {
    }

    private void startRefreshTimer() {
        stopRefreshTimer();

        // A new Handler on the calling thread; stopRefreshTimer has already cancelled any earlier
        // one.
        mHandler = new Handler();

        // Refresh on the next full minute.
        int secondsUntilMinute = TimeUtil.getSecondsUntilOnTheMinute();
        // For example, with 45 seconds until the next full minute, the first refresh is posted
        // after 45000 ms; the runnable then reposts itself every minute.
        mHandler.postDelayed(mUpdateRunnable, secondsUntilMinute * 1000L);
    }

    /**
     * Because mHandler is set to null, a runnable that is already running does not post itself
     * again.
     */
    private void stopRefreshTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateRunnable);
            mHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == com.evvitix.ixonosott.temp1.R.id.error_refresh_btn) {
            // Hides the error view and reloads without the cache, using the same loader id as
            // initLoader.
            mErrorView.setVisibility(View.GONE);

            Bundle loaderArgs = new Bundle();
            loaderArgs.putBoolean(USE_CACHE, false);
            getLoaderManager().restartLoader(2, loaderArgs, this);
        }
    }

    @Override
    public void onChannelClicked(int channelIndex, int programIndex) {
        if (channelIndex != -1) {
            // Pass the channel click on to the listener.
            if (mListener != null) {
                mListener.onChannelClicked(channelIndex, programIndex);
            }
        }
    }

    @Override
    public void onProgrammeClicked(int channelIndex, int programIndex) {
        // A -1 channel or programme index drops the click; otherwise the channel is looked up from
        // the adapter before the listener gets it.
        if (channelIndex != -1 && programIndex != -1) {
            ChannelData channel = mAdapter.getItem(channelIndex);
            // Pass the programme click on to the listener.
            if (mListener != null) {
                mListener.onProgrammeClicked(channel, channelIndex, programIndex);
            }
        }
    }

    private Runnable mUpdateRunnable = new Runnable() {

        @Override
        public void run() {

            // Redrawing runs the adapter's getView again, which recomputes each progress bar from
            // the current time.
            mAdapter.notifyDataSetChanged();

            // Reposts only while the timer is running, since stopRefreshTimer sets mHandler to
            // null.
            if (mHandler != null) {
                mHandler.postDelayed(mUpdateRunnable, DateUtils.MINUTE_IN_MILLIS);
            }

        }
    };

    /**
     * Lets callers check whether the latest load has completed.
     */
    public boolean isLoadFinished() {
        return mLoadFinished;
    }
}
