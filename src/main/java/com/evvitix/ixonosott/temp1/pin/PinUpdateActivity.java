/*
 * Hosts PinUpdateFragment under a toolbar that shows a custom title view. onCreate takes the title
 * from an optional SettingData extra, locks phones to portrait, installs the toolbar and adds the
 * fragment. onPostCreate then copies the activity title into the custom view, because the standard
 * title is turned off. The home action closes the screen.
 */
package com.evvitix.ixonosott.temp1.pin;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.settings.SettingData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

/**
 * Activity for updating existing Pin
 */

public class PinUpdateActivity extends AppCompatActivity {

    /**
     * Log Tag
     */
    public static final String TAG = "PinUpdateActivity";

    /**
     * Action Bar
     */
    private Toolbar mToolbar;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pin);

        // The title is changed only when the SettingData extra is present; otherwise the default
        // activity title stays.
        SettingData settingData = getIntent().getParcelableExtra(SettingData.TAG);
        if (settingData != null) {
            setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(settingData.getTitleResId()));
        }

        // Portrait is forced only when the screen_type resource equals the phone constant, so
        // other screen types can rotate.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // setDisplayOptions replaces every display flag, leaving only the custom view; the
            // next calls then switch on the up arrow and switch off the built-in title.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation the fragment manager restores the fragment under this tag, so the lookup
        // stops a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag(PinUpdateFragment.TAG) == null) {
            Fragment fragment = new PinUpdateFragment();
            // All intent extras, SettingData among them, are handed to the fragment as its
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.reset_pin_container, fragment, PinUpdateFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate, so both the title set there and the toolbar's custom view are
        // already in place.
        setActionBarTitle(getTitle().toString());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow finishes this activity rather than navigating to a parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Sets the title of the Action Bar
     *
     * @param title The title to be displayed
     */
    public void setActionBarTitle(final String title) {
        // Without a support action bar there is no custom view, so the title is skipped; otherwise
        // the title image is hidden and the text view shows the title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().getCustomView().findViewById(R.id.title_image).setVisibility(View.GONE);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
        }
    }
}
