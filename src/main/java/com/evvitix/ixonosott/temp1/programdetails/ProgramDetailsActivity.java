/*
 * Hosts the program details fragment and passes it the launching intent's extras as its arguments.
 * A toolbar is set up as the action bar, and its up button finishes the activity. The
 * application's activity transition timer is started on pause and stopped on resume.
 */
package com.evvitix.ixonosott.temp1.programdetails;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;

/**
 * Activity that hosts the program details fragment.
 */
public class ProgramDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_details);
        // On phone-type screens the layout is locked to portrait; other screen types may rotate.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Replace the toolbar as ActionBar
        Toolbar actionBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        ProgramDetailsFragment programDetailsFragment = new ProgramDetailsFragment();
        // The fragment receives the intent extras as-is, so callers pass program details in the
        // same keys the fragment reads.
        programDetailsFragment.setArguments(getIntent().getExtras());
        // replace, not add, so a re-created activity does not stack a second fragment in the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.program_details_container,
                programDetailsFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.stopActivityTransitionTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow reports android.R.id.home, which simply closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
