/*
 * Shows the body text of one settings entry on its own screen with a custom toolbar. It takes the
 * title from the SettingData extra and hands all intent extras to a SettingsContentFragment, which
 * renders the body. onPostCreate then copies the title into the toolbar's custom view. onPause
 * starts an application-wide transition timer and onResume stops it, so the timer runs only while
 * this screen is not in the foreground.
 */
package com.evvitix.ixonosott.temp1.settings;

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
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class SettingsContentActivity extends AppCompatActivity {

    public static final String TAG = "SettingsContentActivity";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_content);

        // The extra can be missing; in that case no title is set here and the activity's own title
        // stays.
        SettingData settingData = getIntent().getParcelableExtra(SettingData.TAG);
        if (settingData != null) {
            setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(settingData.getTitleResId()));
        }

        // Only devices whose screen_type resource equals the phone constant are held in portrait;
        // other screen types can rotate.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            // Shows only the custom custom_tool_bar view, replacing the standard title.
            // setActionBarTitle depends on that view having title_image and title_text.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            SettingsContentFragment settingsContentFragment = new SettingsContentFragment();

            // Passes the whole extras Bundle, so the fragment finds the SettingData under the same
            // SettingData.TAG key.
            settingsContentFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_content_container, settingsContentFragment, SettingsContentFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so the title set there is in place when it is copied into the
        // custom toolbar text.
        setActionBarTitle(getTitle().toString());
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
        switch (id) {
            // The Up arrow closes this screen and returns to whatever started it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            // Hides the logo image so that only the text title shows.
            getSupportActionBar().getCustomView().findViewById(R.id.title_image).setVisibility(View.GONE);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
        }
    }
}
