/*
 * Shows a series list in VodSeriesFragment and opens a VOD's details when one is tapped. If the
 * layout has no sliding layer, the details open in VodDetailsActivity for a result; otherwise a
 * VodDetailsFragment is placed in the sliding layer and the layer is opened. Updates reported by
 * the fragments, or by the details activity, reload or patch the list and set RESULT_OK so the
 * caller sees that data changed. After recreation, the fragments are found again by tag and their
 * listeners are reattached, because the listener references set on them are not restored
 * automatically.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.wunderlist.slidinglayer.SlidingLayer;

public class VodSeriesActivity extends AppCompatActivity implements
        VodSeriesFragment.OnVodSeriesFragmentListener,
        VodDetailsFragment.OnVodDetailsFragmentListener{
    public static final String TAG = VodSeriesActivity.class.getSimpleName();

    private VodSeriesFragment mVodSeriesFragment;
    protected SlidingLayer mSlidingLayer;
    private VodData mVodData = new VodData();
    /* Delay in ms before opening the sliding layer */
    private static final int SLIDING_LAYER_OPEN_DELAY = 200;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_list);

        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        // get VOD data object from intent bundle
        if (getIntent().hasExtra(VodData.TAG)) {
            mVodData = getIntent().getParcelableExtra(VodData.TAG);
        }

        // get screen type to choose portrait orientation mode for a phone screen
        if(getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);

        // The custom view supplies the title text view that setActionBarTitle fills in later.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Views inside this custom view are set up in setActionBarTitle()
        }

        mSlidingLayer = (SlidingLayer) findViewById(R.id.sliding_layer);

        // On a fresh start the intent extras become the fragment's arguments. After recreation the
        // existing fragments are looked up by tag instead of being added twice.
        if (savedInstanceState == null) {
            mVodSeriesFragment = new VodSeriesFragment();
            mVodSeriesFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.series_list_container, mVodSeriesFragment, VodSeriesFragment.TAG)
                    .commit();
        } else {
            mVodSeriesFragment = (VodSeriesFragment) getSupportFragmentManager()
                    .findFragmentByTag(VodSeriesFragment.TAG);
            VodDetailsFragment vodDetailsFragment = (VodDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(VodDetailsFragment.TAG);
            if (vodDetailsFragment != null) {
                vodDetailsFragment.setListener(this);
            }
        }

        // Runs in both branches, so the series fragment must exist under its tag whenever state is
        // restored.
        mVodSeriesFragment.setListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has installed the custom action bar view, so the title that onCreate
        // may have set from the intent appears in it.
        setActionBarTitle(getTitle().toString());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Starts the application-wide timer when the activity pauses; onResume stops it again.
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.stopActivityTransitionTimer();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped without calling super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.REQUEST_VOD_DATA_UPDATE:
                    if (mVodSeriesFragment != null) {
                        mVodSeriesFragment.reloadContent();
                    }
                    // Passes the change on to whoever started this activity.
                    setResult(RESULT_OK);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }


    @Override
    public void onVodDataUpdated(VodData vodData) {
        if (mVodSeriesFragment != null) {
            mVodSeriesFragment.updateVodData(vodData);
        }
        setResult(RESULT_OK);
    }

    @Override
    public void onSeriesVodDataUpdated(VodData vodData) {
        // The list is reloaded only when the series is not watchlisted; mVodSeriesFragment is used
        // here without a null check.
        if(!vodData.isWatchListed()) {
            mVodSeriesFragment.reloadContent();
        }
        setResult(RESULT_OK);
    }

    @Override
    public void onVodClicked(VodData vodData) {
        // findViewById returns null when the layout has no sliding layer, so details open as a
        // separate activity that reports back through onActivityResult.
        if (mSlidingLayer == null) {
            Intent intent = new Intent(MainApplication.getContext(), VodDetailsActivity.class);
            intent.putExtra(VodData.TAG, vodData);
            // Passes the inverse of this series' watchlist flag to the details screen.
            intent.putExtra("watchlist", !mVodData.isWatchListed());
            startActivityForResult(intent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
        } else {
            Bundle options = new Bundle();
            VodDetailsFragment vodDetailsFragment = new VodDetailsFragment();
            vodDetailsFragment.setListener(this);
            options.putParcelable(VodData.TAG, vodData);
            options.putBoolean("slidingLayout", true);
            options.putBoolean("watchlist", !mVodData.isWatchListed());
            vodDetailsFragment.setArguments(options);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_layer, vodDetailsFragment, VodDetailsFragment.TAG)
                    .commit();
            openSlidingLayer(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open sliding layer. Otherwise it is ignored while the series
        // fragment is loading.
        if (mSlidingLayer != null && mSlidingLayer.isOpened()) {
            closeSlidingLayer(true);
        } else if (!mVodSeriesFragment.isLoading()) {
            super.onBackPressed();
        }
    }

    public void setActionBarTitle(String title) {
        if(getSupportActionBar() != null) {
            (getSupportActionBar().getCustomView().findViewById(R.id.title_image)).setVisibility(View.GONE);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
        }
    }

    public void openSlidingLayer(final boolean smooth) {
        if (mSlidingLayer != null) {
            // The open is posted on the layer's message queue 200 ms later rather than run at
            // once, after the replace transaction that was committed just before it.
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
            mSlidingLayer.closeLayer(smooth);
        }
    }
}
