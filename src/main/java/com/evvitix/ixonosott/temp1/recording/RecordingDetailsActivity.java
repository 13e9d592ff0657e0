/*
 * Shows the details screen for one recording by hosting a RecordingDetailsFragment and passing it
 * the ChannelData and RecordingData parcelables read from the launching intent. The fragment
 * arguments carry no SLIDING_LAYOUT flag, so the fragment defaults to false and drives its actions
 * through the options menu. The fragment is added only on first creation. Pausing and resuming
 * start and stop the MainApplication activity transition timer. The toolbar's up button simply
 * finishes the activity.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.RecordingData;

/**
 * Activity class that is used to showing details of a recording. The activity
 * includes a {@link RecordingDetailsFragment} that is responsible of
 * showing the actual recording details items to the user.
 */
public class RecordingDetailsActivity extends AppCompatActivity {

    public static final String TAG = RecordingDetailsActivity.class.getName();
    public static final String RECORDING_UPDATED = "RecordingUpdated";

    private boolean mRecordingUpdated = false;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_details);

        // check if the device is phone or tablet to set the orientation as portrait is only valid for phones
        String screenType = getResources().getString(R.string.screen_type);
        // Only the phone screen type locks the orientation to portrait; other screen types keep
        // the default.
        if (screenType.equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() can return null, so the up arrow and hidden title are only
        // configured when a bar was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // getParcelableExtra returns null for a missing extra, and that null is passed on
        // unchanged in the fragment arguments.
        ChannelData channelData = getIntent().getParcelableExtra(ChannelData.TAG);
        RecordingData recordingData = getIntent().getParcelableExtra(RecordingData.TAG);

        // On recreation the FragmentManager restores the existing fragment under
        // RecordingDetailsFragment.TAG, so replacing it again would throw away its state.
        if (savedInstanceState == null) {
            // During initial setup, plug in the fragment.
            RecordingDetailsFragment frag = new RecordingDetailsFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putParcelable(ChannelData.TAG, channelData);
            fragmentArgs.putParcelable(RecordingData.TAG, recordingData);
            frag.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.recording_details_container, frag, RecordingDetailsFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Started on every pause and stopped again in onResume below, so only a pause not followed
        // by a resume leaves it running.
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.stopActivityTransitionTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow enabled above finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
