/*
 * Shows one news item full-screen by hosting NewsDetailsFragment and passing it the launching
 * intent's extras unchanged as its arguments. It locks phone-type screens to portrait and gives
 * the toolbar an up arrow with no title. Pausing and resuming start and stop the application's
 * transition timer.
 */
package com.evvitix.ixonosott.temp1.news;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;

public class NewsDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_details);

        // The screen_type string resource is compared with the phone constant, so the lock applies
        // only where the resources mark the device as a phone.
        if(getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // After recreation the fragment manager restores the earlier fragment with its arguments,
        // so adding one here again would create a second copy.
        if (savedInstanceState == null) {
            NewsDetailsFragment newsDetailsFragment = new NewsDetailsFragment();
            newsDetailsFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction().replace(R.id.news_details_container, newsDetailsFragment, NewsDetailsFragment.TAG).commit();
        }

    }

    @Override
    protected void onPause() {
        // Paired with onResume, so the timer runs only while this activity is out of the
        // foreground.
        super.onPause();

        // Start the transition timer
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // stop the transition timer
        MainApplication.stopActivityTransitionTimer();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow just finishes this activity, returning to whichever screen started it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
