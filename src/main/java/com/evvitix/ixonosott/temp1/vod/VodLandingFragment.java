/*
 * Shows the video-on-demand landing screen as a vertical list that a loader fetches and an adapter
 * renders, with a progress bar while loading and an error panel with a refresh button on failure.
 * onCreateView builds the views and starts the loader, and onLoadFinished acts on the result's
 * status: it fills the list on success, opens login when the token has expired, or shows the error
 * panel. Clicks from the adapter are passed on to a listener set by the host. reloadContent and
 * the refresh button restart the same loader id, so a fresh fetch replaces the list.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class VodLandingFragment extends Fragment implements View.OnClickListener,
        VodLandingAdapter.OnVodLandingAdapterListener, LoaderManager.LoaderCallbacks<VodLandingData> {

    public static final String TAG = "VodLandingFragment";

    /**
     * Callbacks to the host; they are only invoked once setListener has supplied a non-null
     * listener.
     */
    public interface OnVodLandingFragmentListener {
        void onVodClicked(final VodData vodData);
        void onGenreClicked(final String genre, final int position, final int itemCount);
        void onButtonClicked(VodHeaderData.ItemTypes itemType);
    }

    private OnVodLandingFragmentListener mListener;

    public void setListener(final OnVodLandingFragmentListener listener) { mListener = listener; }

    private static final int LOADER_VOD_LANDING_ID = 20;

    private View mRootView;
    private ProgressBar mProgressBar;
    private VodLandingAdapter mVodLandingAdapter;
    private RecyclerView mVodListView;
    private View mErrorView;
    private VodLandingData mVodLandingData = new VodLandingData();
    /**
     * True from loader creation until a result has been handled; while true, video clicks are not
     * forwarded.
     */
    private boolean mIsLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so fields such as
        // mVodLandingData survive, while the views are rebuilt in onCreateView each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.fragment_vod_main, container, false);

        mErrorView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_view);
        ((TextView) mErrorView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_text)).setText(
                TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.general_error));
        mProgressBar = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_main_loading_indicator);
        mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_refresh_btn).setOnClickListener(this);

        mVodLandingAdapter = new VodLandingAdapter(MainApplication.getContext());
        mVodLandingAdapter.setListener(this);

        mVodListView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.vod_main);
        mVodListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mVodListView.addItemDecoration(new VodInsetVDecorator(MainApplication.getContext()));
        mVodListView.setAdapter(mVodLandingAdapter);

        // If a loader with this id already exists, LoaderManager reuses it and skips
        // onCreateLoader, so an already loaded result can be delivered straight to onLoadFinished.
        getLoaderManager().initLoader(LOADER_VOD_LANDING_ID, null, this);

        return mRootView;
    }

    @NonNull
    @Override
    public Loader<VodLandingData> onCreateLoader(int id, @Nullable Bundle args) {
        // Runs for the first initLoader and for every restartLoader, so the progress bar appears
        // for each new fetch.
        mIsLoading = true;
        mProgressBar.setVisibility(View.VISIBLE);
        return new VodLandingLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<VodLandingData> loader, VodLandingData data) {
        mErrorView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // For any status other than the three handled here, the list is left unchanged and only
        // the spinner and error panel end up hidden.
        switch (ErrorUtil.getResponseStatus(data)) {
            case SUCCESS:
                mVodLandingData = data;
                mVodLandingAdapter.addAll(data.getVodLandingData(), true);
                break;
            case TOKEN_EXPIRED:
                ErrorUtil.startLoginActivity(getActivity());
                break;
            case ERROR:
                mErrorView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Runs after every delivered result, whatever its status.
        ErrorUtil.checkVersionRetired(getActivity());
        mIsLoading = false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == com.evvitix.ixonosott.temp1.R.id.error_refresh_btn) {
            mErrorView.setVisibility(View.GONE);
            // Restarting replaces the loader, so a new fetch runs even when a result is already
            // cached.
            getLoaderManager().restartLoader(LOADER_VOD_LANDING_ID, null, this);
        }
    }

    @Override
    public void onVodClicked(VodData vodData) {
        // Video clicks that arrive while a load is in progress are dropped, unlike the genre and
        // button clicks below.
        if (mListener != null && !mIsLoading) mListener.onVodClicked(vodData);
    }

    @Override
    public void onGenreClicked(String genre, int position, int itemCount) {
        if (mListener != null) mListener.onGenreClicked(genre, position, itemCount);
    }

    @Override
    public void onButtonClicked(VodHeaderData.ItemTypes itemType) {
        if (mListener != null) mListener.onButtonClicked(itemType);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<VodLandingData> loader) {
    }

    public void reloadContent() {
        getLoaderManager().restartLoader(LOADER_VOD_LANDING_ID, null, this);
    }

    public void updateVodData(final VodData vodData) {
        // Redraws every row from the adapter's current items; nothing is fetched.
        mVodLandingAdapter.notifyDataSetChanged();
    }
}
