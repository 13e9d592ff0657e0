package com.evvitix.ixonosott.temp1.vod;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosottlibrary.data.VodData;

/**
 * Activity to handle VOD details of specific {@link VodData}.
 */
public class VodDetailsActivity extends AppCompatActivity implements
        VodDetailsFragment.OnVodDetailsFragmentListener {

    // Log TAG
    public static final String TAG = VodDetailsActivity.class.getSimpleName();

    // Fragment to handle UI
    private VodDetailsFragment mDetailsFragment;

    // Toolbar for Activity
    private Toolbar mToolbar;

    /**
     * Called when activity is initialized.
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_vod_details);

        // Disable landscape orientation for phones
        if (this.getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            // screen_type comes from resources, so this portrait lock applies only where that
            // resource equals the phone value.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Setup Toolbar
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar must be set as the action bar before getSupportActionBar returns it.
        setSupportActionBar(mToolbar);

        // Setup activity action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Setup fragment
        if (savedInstanceState == null) {
            // The fragment is created only on first launch and receives the launching intent's
            // extras as its arguments.
            mDetailsFragment = new VodDetailsFragment();
            mDetailsFragment.setListener(this);
            mDetailsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.vod_details_container, mDetailsFragment, VodDetailsFragment.TAG)
                    .commit();

        } else {
            // After recreation the fragment manager restores the fragment, so it is found by tag
            // instead. onBackPressed needs this reference.
            mDetailsFragment = (VodDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(VodDetailsFragment.TAG);
            mDetailsFragment.setListener(this);
        }
    }

    /**
     * Called when application is in background.
     */
    @Override
    protected void onPause() {
        // Paired with onResume: the timer runs only while this activity is paused.
        super.onPause();
        // Start activity timer to calculate time in background
        MainApplication.startActivityTransitionTimer();
    }

    /**
     * Called when application is in foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Stop activity timer to calculate time in background
        MainApplication.stopActivityTransitionTimer();
    }

    /**
     * Handles ActionBar item selection.
     * @param item selected ActionBar item
     * @return handling result
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Go back when press button to go back
                onBackPressed();
                // Up navigation goes through onBackPressed, so it is also blocked while the
                // fragment is loading.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handle back buttons to block back when loading.
     */
    @Override
    public void onBackPressed() {
        // Check if previous back is allowed (not loading)
        if (!mDetailsFragment.isLoading())
            super.onBackPressed();
    }

    /**
     * Listener implementation for {@link VodDetailsFragment.OnVodDetailsFragmentListener}.
     * @param data {@link VodData} changed by Fragment.
     */
    @Override
    public void onVodDataUpdated(VodData data) {
        // Set activity to return changed vod data
        setResult(RESULT_OK);
    }
}
