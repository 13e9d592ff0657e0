/*
 * Hosts DevicesFragment for either swapping or removing devices, chosen by the ACTIVITY_STATE
 * extra, with swap as the default. onCreate sets the title from an optional SettingData extra and
 * locks phones to portrait. It then sets up a custom toolbar that is visible only in remove mode
 * and adds the fragment once, passing it all intent extras. onPostCreate copies the title into the
 * toolbar's custom view. In remove mode only, onPause and onResume start and stop the
 * application's activity transition timer.
 */
package com.evvitix.ixonosott.temp1.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.settings.SettingData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class DevicesActivity extends AppCompatActivity {
    public final static String TAG = DevicesActivity.class.getSimpleName();
    public final static String ACTIVITY_STATE = "activityState";
    private ActivityState mActivityState = ActivityState.DEVICE_SWAP;
    private Toolbar mToolbar;

    public enum ActivityState {DEVICE_SWAP, DEVICE_REMOVE}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);

        // Without a SettingData extra, the activity keeps whatever title it already had.
        SettingData data = getIntent().getParcelableExtra(SettingData.TAG);
        if (data != null) {
            String title = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(data.getTitleResId());
            setTitle(title);
        }

        // The screen_type resource decides this, so only phone layouts are locked to portrait.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // Only the custom view is shown, so the title appears only through the title_text view
            // that setActionBarTitle fills.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The extra must hold an ActivityState for this cast to succeed.
        if (getIntent().hasExtra(ACTIVITY_STATE)) {
            mActivityState = (ActivityState)getIntent().getSerializableExtra(ACTIVITY_STATE);
        }

        // In swap mode the toolbar is hidden, but the action bar still exists, so
        // setActionBarTitle still writes into the hidden view.
        findViewById(R.id.tool_bar).setVisibility(mActivityState.equals(ActivityState.DEVICE_REMOVE) ? View.VISIBLE : View.GONE);

        // After recreation the fragment manager restores the existing fragment, so adding a new
        // one here would duplicate it.
        if (savedInstanceState == null) {
            DevicesFragment devicesFragment = new DevicesFragment();
            devicesFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.device_swap_container, devicesFragment, DevicesFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has called setTitle, so the toolbar shows the translated title when
        // one was given.
        setActionBarTitle(getTitle().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are paired in remove mode only, so the timer runs just while this
        // screen is not in front.
        if (mActivityState.equals(ActivityState.DEVICE_REMOVE)) {
            MainApplication.startActivityTransitionTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActivityState.equals(ActivityState.DEVICE_REMOVE)) {
            MainApplication.stopActivityTransitionTimer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up simply finishes the activity and returns to whatever started it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     *  Sets the title in the ActionBar.
     *
     * @param title Title to set
     */
    public void setActionBarTitle(String title) {
        // This depends on the custom_tool_bar view set in onCreate, which supplies both
        // title_image and title_text.
        if (getSupportActionBar() != null) {
            getSupportActionBar().getCustomView().findViewById(R.id.title_image).setVisibility(View.GONE);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
        }
    }
}
