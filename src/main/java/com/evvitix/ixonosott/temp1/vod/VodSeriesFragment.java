/*
 * Shows the VODs of one series in a grid and lets the user add the series to a watchlist or remove
 * it from the options menu. The series comes from the fragment arguments in onCreateView, and
 * loader 8 fetches its VODs through VodDataLoader into VodGridAdapter, where header items span a
 * full row. Watchlist actions restart loader 21 with a Bundle holding the series id and action. On
 * success, the private updateVodData changes mVodData's watchlist value, the menu is rebuilt and
 * the listener may be told. mIsLoading covers the list load and blocks clicks forwarded to the
 * listener.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;
import com.evvitix.ixonosottlibrary.utils.VodUtils;

/**
 * Fragment for a VOD Series.
 */
public class VodSeriesFragment extends Fragment implements View.OnClickListener, VodGridAdapter
        .OnVodGridAdapterListener, LoaderManager.LoaderCallbacks<VodsData> {

    public static final String TAG = "VodSeriesFragment";

    /**
     * Selects the branch run by the private updateVodData(UpdateTypes, Bundle); WATCHLIST is its
     * only value.
     */
    private enum UpdateTypes {
        WATCHLIST;
    }

    private View mRootView;
    private View mErrorView;
    private ProgressBar mVodProgressBar;

    // List layout and adapter
    private RecyclerView mVodGridView;
    private GridLayoutManager mVodGridLayoutManager;
    private VodGridAdapter mVodGridAdapter;

    /**
     * The series whose VODs are listed. It starts as an empty VodData so getSeriesId and
     * isWatchListed can be called before onCreateView replaces it from the arguments.
     */
    private VodData mVodData = new VodData();
    /**
     * Last successful list result, kept in step with the adapter by the public updateVodData and
     * emptied in onLoaderReset.
     */
    private VodsData mVodsData = new VodsData();

    /**
     * Assigned only in onCreateOptionsMenu, so updateSeriesActions must not run before the menu is
     * inflated.
     */
    private MenuItem mAddToWatchList;
    private MenuItem mRemoveFromWatchList;
    /**
     * True from onCreateLoader of loader 8 until its onLoadFinished; onVodClicked ignores clicks
     * meanwhile, and isLoading exposes it.
     */
    private boolean mIsLoading = false;

    private OnVodSeriesFragmentListener mListener;

    /**
     * Callbacks to the host for a clicked VOD, a changed series watchlist state and first activity
     * creation.
     */
    public interface OnVodSeriesFragmentListener {
        public void onVodClicked(VodData vod);
        public void onSeriesVodDataUpdated(VodData vod);
        public void onActivityCreated(Bundle savedInstanceState);
    }

    /**
     * Set the listener for communication with the parent activity.
     *
     * @param listener OnVodSeriesFragmentListener implementation.
     */
    public void setListener (OnVodSeriesFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with mVodData and mVodsData, across configuration changes; the view
        // is still inflated again each time.
        setRetainInstance(true);

        // Without this, onCreateOptionsMenu is never called and the watchlist actions never
        // appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.fragment_vod_list, container, false);

        mErrorView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_view);

        if (getArguments() != null) {
            // Arguments, when present, replace the default empty series under the VodData.TAG key.
            mVodData = getArguments().getParcelable(VodData.TAG);
        }

        ((TextView) mErrorView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_text)).setText(
                TranslationUtils.getInstance(MainApplication.getContext())
                        .getTranslation(R.string.general_error));

        mVodProgressBar = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_list_loading_indicator);
        mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_refresh_btn).setOnClickListener(this);

        mVodGridAdapter = new VodGridAdapter(MainApplication.getContext());
        mVodGridAdapter.setListener(this);

        // Initial column count comes from the current orientation; onConfigurationChanged adjusts
        // it later.
        mVodGridLayoutManager = new GridLayoutManager(getActivity(), getColumnSpan());
        mVodGridLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Items of view type 1 span the whole row
                        if (mVodGridAdapter.getItemViewType(position) != VodGridAdapter.VIEW_TYPE_HEADER) {
                            return 1;
                        }
                        return mVodGridLayoutManager.getSpanCount();
                    }
                });

        mVodGridView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_list);
        mVodGridView.setLayoutManager(mVodGridLayoutManager);
        mVodGridView.setAdapter(mVodGridAdapter);

        // initLoader reuses an existing loader 8 and its result, so a retained fragment whose view
        // is recreated is not refetched; refresh and reloadContent call restartLoader to force a
        // new fetch.
        getLoaderManager().initLoader(8, null, this);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding the menu runs onCreateOptionsMenu again, so the visible action matches the
        // current watchlist state.
        updateActions();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the new orientation's column count to the existing layout manager.
        mVodGridLayoutManager.setSpanCount(getColumnSpan());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.evvitix.ixonosott.temp1.R.menu.vod_series_actions , menu);

        mAddToWatchList = menu.findItem(com.evvitix.ixonosott.temp1.R.id.action_add_to_watchlist);
        mRemoveFromWatchList = menu.findItem(com.evvitix.ixonosott.temp1.R.id.action_remove_from_watchlist);

        mAddToWatchList.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(R.string.add_to_watchlist_action));
        mRemoveFromWatchList.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(R.string.remove_from_watchlist_action));
        ImageUtil.tintDrawable(MainApplication.getContext(), mAddToWatchList.getIcon(),
                com.evvitix.ixonosott.temp1.R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), mRemoveFromWatchList.getIcon(),
                com.evvitix.ixonosott.temp1.R.color.bar_icon);

        // Must follow the findItem calls above, because it dereferences both items.
        updateSeriesActions();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Bundle data = new Bundle();

        if (id == com.evvitix.ixonosott.temp1.R.id.action_add_to_watchlist) {
            data.putInt("series_id", mVodData.getSeriesId());
            data.putSerializable("watchlist", VodWatchlistLoader.ActionTypes.ADD);
            // Id 21 keeps this request apart from list loader 8. restartLoader drops any earlier
            // watchlist request and starts a new one with this bundle.
            getLoaderManager().restartLoader(21, data, mVodWatchlistCallback);

            return true;
        } else if (id == com.evvitix.ixonosott.temp1.R.id.action_remove_from_watchlist) {
            data.putInt("series_id", mVodData.getSeriesId());
            data.putSerializable("watchlist", VodWatchlistLoader.ActionTypes.REMOVE);
            getLoaderManager().restartLoader(21, data, mVodWatchlistCallback);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<VodsData> onCreateLoader(int id, Bundle data) {
        // Runs only when loader 8 is created or restarted, so the flag and spinner cover the first
        // load, refresh and reload alike.
        mIsLoading = true;
        mVodProgressBar.setVisibility(View.VISIBLE);

        VodDataLoader loader = new VodDataLoader(MainApplication.getContext(),
                mVodData.getSeriesId(),
                -1,
                -1);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<VodsData> loader, VodsData vodData) {
        // Both views are hidden first, so only the branch taken decides what shows; on
        // TOKEN_EXPIRED neither is visible while login starts.
        mErrorView.setVisibility(View.GONE);
        mVodProgressBar.setVisibility(View.GONE);

        switch (ErrorUtil.getResponseStatus(vodData)) {
            case SUCCESS:
                mVodsData = vodData;
                mVodGridAdapter.addAll(vodData, true, true);
                break;
            case ERROR:
                mErrorView.setVisibility(View.VISIBLE);
                break;
            case TOKEN_EXPIRED:
                ErrorUtil.startLoginActivity(getActivity());
                break;
        }

        // Cleared after every outcome, including error and token expiry; a status not listed
        // leaves both views hidden.
        mIsLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<VodsData> loader) {
        // Drops the stored result and empties the grid so nothing from the reset loader stays
        // shown.
        mVodsData = new VodsData();
        mVodGridAdapter.clear();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.evvitix.ixonosott.temp1.R.id.error_refresh_btn) {
            mErrorView.setVisibility(View.GONE);
            // Restarting with the same id reruns onCreateLoader, which shows the spinner and sets
            // mIsLoading again.
            getLoaderManager().restartLoader(8, null, this);
        }
    }

    @Override
    public void onVodClicked(VodData vod) {
        // Clicks are dropped while no listener is set or the list is still loading.
        if (mListener != null && !mIsLoading) {
            mListener.onVodClicked(vod);
        }
    }

    /**
     * Picks the column count resource for the current orientation; it needs an attached activity,
     * because it calls getActivity.
     */
    private int getColumnSpan() {
        if (getActivity().getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE) {
            return getResources().getInteger(com.evvitix.ixonosott.temp1.R.integer.vod_list_column_num);
        } else {
            return getResources().getInteger(com.evvitix.ixonosott.temp1.R.integer.vod_list_column_num_port);
        }
    }

    private void updateActions() {
        if (getActivity() != null) {
            // The rebuild calls onCreateOptionsMenu, which reapplies updateSeriesActions; with no
            // activity attached it does nothing.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void updateSeriesActions() {
        // Exactly one of the two actions is visible, chosen by isWatchListed.
        if (mVodData.isWatchListed()) {
            mAddToWatchList.setVisible(false);
            mRemoveFromWatchList.setVisible(true);
        } else {
            mAddToWatchList.setVisible(true);
            mRemoveFromWatchList.setVisible(false);
        }
    }

    /**
     * Updates the VOD data and also the current list.
     *
     * @param vodData VOD data.
     */
    public void updateVodData(VodData vodData) {
        // Applies the change to both the stored list and the adapter so they do not diverge.
        mVodsData.updateVODsData(vodData);
        mVodGridAdapter.updateVODsData(vodData);
    }

    /**
     * Callbacks for loader 21. onCreateLoader stores the action and the arguments, so
     * onLoadFinished knows which toast and update apply.
     */
    private LoaderManager.LoaderCallbacks<GenericData> mVodWatchlistCallback =
            new LoaderManager.LoaderCallbacks<GenericData>() {

        private VodWatchlistLoader.ActionTypes mActionType;
        private Bundle mArguments;
        private int mSeriesId;

        @Override
        public Loader<GenericData> onCreateLoader(int id, Bundle arguments) {
            mArguments = arguments;
            mSeriesId = arguments.getInt("series_id");
            mActionType = (VodWatchlistLoader.ActionTypes)
                    arguments.getSerializable("watchlist");

            VodWatchlistLoader loader = new VodWatchlistLoader(MainApplication.getContext(),
                    mSeriesId, true, mActionType);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<GenericData> loader, GenericData watchlist) {
            // Only SUCCESS and TOKEN_EXPIRED are handled; any other status leaves the menu and
            // mVodData unchanged, with no message.
            switch (ErrorUtil.getResponseStatus(watchlist)) {
                case SUCCESS:
                    ErrorUtil.showToast(MainApplication.getContext(),
                            mActionType.equals(VodWatchlistLoader.ActionTypes.ADD) ?
                                    R.string.vod_watchlist_item_added :
                                    R.string.vod_watchlist_item_removed);

                    // Reuses the bundle saved in onCreateLoader, which names the action to record.
                    updateVodData(UpdateTypes.WATCHLIST, mArguments);
                    // Called after mVodData changes so the rebuilt menu swaps add and remove.
                    updateActions();

                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<GenericData> loader) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on first creation, with no saved state, so the listener's argument is always
        // null.
        if (mListener != null && savedInstanceState == null) {
            mListener.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * Scroll to a certain item in the list with the defined offset
     *
     * @param position int position in the list
     * @param offset   offset from top
     */
    public void scrollToPosition(int position, int offset) {
        // Places the item at position offset pixels below the top of the grid.
        mVodGridLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Returns true if the data is being loaded.
     *
     * @return True if loading.
     */
    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Initiate reload of all data.
     */
    public void reloadContent() {
        getLoaderManager().restartLoader(8, null, this);
    }

    /**
     * Records the finished watchlist action in mVodData and through VodUtils, then may notify the
     * listener. For example, ADD stores the current Unix time cast to int, and REMOVE stores -1.
     */
    private void updateVodData(UpdateTypes updateType, Bundle arguments) {
        boolean isLandingPage = getResources().getBoolean(com.evvitix.ixonosott.temp1.R.bool.vod_landing_page);
        boolean vodLaunched = false;

        switch (updateType) {
            case WATCHLIST:
                VodWatchlistLoader.ActionTypes actionType = (VodWatchlistLoader.ActionTypes)
                        arguments.getSerializable("watchlist");

                if (actionType.equals(VodWatchlistLoader.ActionTypes.ADD)) {
                    mVodData.setWatchListed((int)TimeUtil.getCurrentUnixTime());
                    vodLaunched = VodUtils.addToWatchlist(mVodData);
                } else {
                    mVodData.setWatchListed(-1);
                    vodLaunched = VodUtils.removeFromWatchlist(mVodData);
                }
                break;
            default:
                break;
        }

        // The listener is told unless the landing page flag is set and the VodUtils call returned
        // false. For example, with isLandingPage true and addToWatchlist returning false, there is
        // no callback.
        if (!isLandingPage || vodLaunched) {
            if (mListener != null) {
                mListener.onSeriesVodDataUpdated(mVodData);
            }
        }
    }
}
