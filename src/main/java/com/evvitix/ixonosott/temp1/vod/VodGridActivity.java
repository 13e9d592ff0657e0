/*
 * Shows a vod grid that is filled by a loader, and opens the details of the vod the user picks.
 * onCreate reads the extras into mType, mGenreId and mProviderId, and onCreateLoader uses them to
 * choose the VodDataLoader constructor. onLoadFinished then fills VodGridAdapter, shows the error
 * view or starts the login screen. mIsLoading is set in onCreateLoader and cleared in
 * onLoadFinished, and onVodClicked ignores clicks in between. A click opens VodSeriesActivity for
 * a series, VodDetailsActivity when the layout has no sliding layer, or otherwise a
 * VodDetailsFragment inside the sliding layer.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;
import com.wunderlist.slidinglayer.SlidingLayer;

/**
 * Shows one list of vods in a grid: the vods of a genre, or all of the watchlist, the active
 * rentals or the rental history. The list is chosen with the extras "type" ("vod_ids",
 * "watchlist", "rentals_active" or "rentals_history"), "genre_id" and "provider_id" (for
 * "vod_ids"), and "title". RESULT_OK tells the caller that vod data changed.
 */
public class VodGridActivity extends AppCompatActivity implements
        VodGridAdapter.OnVodGridAdapterListener, VodDetailsFragment.OnVodDetailsFragmentListener,
        LoaderManager.LoaderCallbacks<VodsData>, View.OnClickListener {

    public static final String TAG = VodGridActivity.class.getSimpleName();

    /* Delay in ms before opening the sliding layer */
    private static final int SLIDING_LAYER_OPEN_DELAY = 200;

    // Loader id of the vod list, as in the other vod lists
    private static final int LOADER_VOD_DATA_ID = 8;

    private Toolbar mToolbar;
    /**
     * Null when the inflated layout has no sliding_layer view. onVodClicked, onBackPressed and the
     * open and close helpers each check for null before using it.
     */
    protected SlidingLayer mSlidingLayer;

    private View mErrorView;
    private View mProgressBar;
    private GridLayoutManager mVodGridLayoutManager;
    private VodGridAdapter mVodGridAdapter;

    /**
     * Used when the "type" extra is absent, so the grid then loads by provider and genre ids.
     */
    private String mType = "vod_ids";
    private int mGenreId = -1;
    private int mProviderId = -1;

    /**
     * True from the start of a load until its result has been handled; onVodClicked reads it to
     * drop clicks on rows that are about to be replaced.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_grid);

        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        if (getIntent().hasExtra("type")) {
            mType = getIntent().getStringExtra("type");
        }
        // Both ids stay -1 when their extra is absent, and that -1 is passed to the loader as it
        // is.
        mGenreId = getIntent().getIntExtra("genre_id", -1);
        mProviderId = getIntent().getIntExtra("provider_id", -1);

        // get screen type to choose portrait orientation mode for a phone screen
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // findViewById returns null here for a layout without the view, which sends non-series
        // clicks to VodDetailsActivity instead.
        mSlidingLayer = (SlidingLayer) findViewById(R.id.sliding_layer);

        // A details fragment restored by the fragment manager has no listener, so it is reattached
        VodDetailsFragment detailsFragment = (VodDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(VodDetailsFragment.TAG);
        if (detailsFragment != null) {
            detailsFragment.setListener(this);
        }

        mErrorView = findViewById(R.id.error_view);
        ((TextView) mErrorView.findViewById(R.id.error_text)).setText(
                TranslationUtils.getInstance(MainApplication.getContext())
                        .getTranslation(com.evvitix.ixonosottlibrary.R.string.general_error));
        findViewById(R.id.error_refresh_btn).setOnClickListener(this);

        mProgressBar = findViewById(R.id.vod_list_loading_indicator);

        mVodGridAdapter = new VodGridAdapter(MainApplication.getContext());
        mVodGridAdapter.setListener(this);

        // The column count comes from resources, with separate values for landscape and portrait.
        mVodGridLayoutManager = new GridLayoutManager(this, getColumnSpan());
        // Items of view type 1 take the full row and all other items take one column.
        mVodGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mVodGridAdapter.getItemViewType(position) != VodGridAdapter.VIEW_TYPE_HEADER) {
                    return 1;
                }
                // Returning the current span count makes a header fill the row for any column
                // count: with 4 columns, a header takes 4 spans and a vod takes 1.
                return mVodGridLayoutManager.getSpanCount();
            }
        });

        RecyclerView vodGridView = (RecyclerView) findViewById(R.id.vod_list);
        vodGridView.setLayoutManager(mVodGridLayoutManager);
        vodGridView.setAdapter(mVodGridAdapter);

        // initLoader reuses the loader kept across a configuration change
        getSupportLoaderManager().initLoader(LOADER_VOD_DATA_ID, null, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The title set from the "title" extra is already in place here.
        setActionBarTitle(getTitle().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the stop call in onResume.
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.stopActivityTransitionTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results are ignored, so the grid is reloaded only when the opened screen
        // reports a change.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Returned from VodDetailsActivity or VodSeriesActivity
                case RequestCodes.REQUEST_VOD_DATA_UPDATE:
                    reloadContent();
                    // Passes the change on, so this activity's own caller learns that vod data
                    // changed as well.
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Loader<VodsData> onCreateLoader(int id, Bundle args) {
        // While loading, vod clicks are ignored.
        mIsLoading = true;
        mProgressBar.setVisibility(View.VISIBLE);

        // "vod_ids" loads by provider and genre; every other type is passed to the loader as the
        // list name, with an empty second argument.
        if (mType.equals("vod_ids")) {
            return new VodDataLoader(MainApplication.getContext(), mProviderId, mGenreId, -1, -1);
        }
        return new VodDataLoader(MainApplication.getContext(), mType, "", -1, -1);
    }

    @Override
    public void onLoadFinished(Loader<VodsData> loader, VodsData vodsData) {
        mErrorView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // Each load result ends in one of three ways: rows, the error view, or the login screen.
        // Any other status leaves the grid unchanged.
        switch (ErrorUtil.getResponseStatus(vodsData)) {
            case SUCCESS:
                // reset is true, so a reload replaces the rows instead of appending duplicates;
                // seasons is false, so plain vod items are shown.
                mVodGridAdapter.addAll(vodsData, true, false);
                break;
            case ERROR:
                mErrorView.setVisibility(View.VISIBLE);
                break;
            case TOKEN_EXPIRED:
                ErrorUtil.startLoginActivity(this);
                break;
            default:
                break;
        }

        // Cleared after every status, including errors and an expired token, so clicks work again
        // once any load ends.
        mIsLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<VodsData> loader) {
        // Drops the rows, so the adapter holds nothing from data the loader no longer owns.
        mVodGridAdapter.clear();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.error_refresh_btn) {
            mErrorView.setVisibility(View.GONE);
            reloadContent();
        }
    }

    @Override
    public void onVodDataUpdated(VodData vodData) {
        // Only the row matching the vod's id, or its series id for a series, is replaced; with no
        // match the grid stays as it is.
        mVodGridAdapter.updateVODsData(vodData);
        setResult(RESULT_OK);
    }

    @Override
    public void onVodClicked(VodData vodData) {
        if (mIsLoading) {
            return;
        }

        // The series check comes first, so a series always opens VodSeriesActivity, even on
        // layouts that have a sliding layer.
        if (vodData.isSeries()) {
            Intent intent = new Intent(MainApplication.getContext(), VodSeriesActivity.class);
            intent.putExtra(VodData.TAG, vodData);
            startActivityForResult(intent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
        } else if (mSlidingLayer == null) {
            Intent intent = new Intent(MainApplication.getContext(), VodDetailsActivity.class);
            intent.putExtra(VodData.TAG, vodData);
            startActivityForResult(intent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
        } else {
            Bundle args = new Bundle();

            VodDetailsFragment fragment = new VodDetailsFragment();
            fragment.setListener(this);

            args.putParcelable(VodData.TAG, vodData);
            // Tells the fragment it is shown inside the sliding layer rather than in its own
            // activity.
            args.putBoolean(VodDetailsFragment.SLIDING_LAYOUT, true);
            fragment.setArguments(args);

            // replace swaps out any details fragment already in the layer, so at most one fragment
            // with this tag exists; that is the one onCreate finds after recreation.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_layer, fragment, VodDetailsFragment.TAG).commit();

            openSlidingLayer(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sliding layer.
        if (mSlidingLayer != null && mSlidingLayer.isOpened()) {
            closeSlidingLayer(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Initiate reload of the grid.
     */
    public void reloadContent() {
        // restartLoader discards the old loader and calls onCreateLoader again, which shows the
        // progress bar and blocks clicks. initLoader would instead hand back the cached result.
        getSupportLoaderManager().restartLoader(LOADER_VOD_DATA_ID, null, this);
    }

    private int getColumnSpan() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return getResources().getInteger(R.integer.vod_list_column_num);
        } else {
            return getResources().getInteger(R.integer.vod_list_column_num_port);
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            // Uses the custom view set in onCreate: it hides the title image and shows the text in
            // its place.
            getSupportActionBar().getCustomView().findViewById(R.id.title_image).setVisibility(View.GONE);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
        }
    }

    public void openSlidingLayer(final boolean smooth) {
        if (mSlidingLayer != null) {
            // The layer opens SLIDING_LAYER_OPEN_DELAY (200) ms after this call rather than at
            // once, on the layer view's handler; smooth is captured as a final parameter.
            mSlidingLayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlidingLayer.openLayer(smooth);
                }
            }, SLIDING_LAYER_OPEN_DELAY);
        }
    }

    public void closeSlidingLayer(final boolean smooth) {
        if (mSlidingLayer != null) {
            // Unlike opening, closing happens at once. The details fragment stays in the layer
            // until the next replace.
            mSlidingLayer.closeLayer(smooth);
        }
    }
}
