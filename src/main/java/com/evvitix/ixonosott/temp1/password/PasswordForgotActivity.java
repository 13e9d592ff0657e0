/*
 * Shows the forgotten-password screen. onCreate takes an optional translated title from a
 * SettingData extra, locks phones to portrait, and installs a toolbar that shows a custom view. It
 * then adds PasswordForgotFragment once, passing it the intent extras. onPostCreate writes the
 * title into that custom view, which exists only after onCreate has set it. The home button closes
 * the activity.
 */
package com.evvitix.ixonosott.temp1.password;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.settings.SettingData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class PasswordForgotActivity extends AppCompatActivity {
    public static final String TAG = PasswordForgotActivity.class.getSimpleName();
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The SettingData extra is optional; without it the activity keeps its default title.
        SettingData settingData = getIntent().getParcelableExtra(SettingData.TAG);
        if (settingData != null) {
            setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(settingData.getTitleResId()));
        }
        // Portrait is locked only when the screen_type resource string equals the phone constant,
        // so other screen types may rotate.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            // With DISPLAY_SHOW_CUSTOM set and the built-in title turned off, only the
            // custom_tool_bar view shows text, and setActionBarTitle fills it.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // After recreation the fragment manager restores the fragment under its tag, so this check
        // stops a second copy being added to the container.
        if (getSupportFragmentManager().findFragmentByTag(PasswordForgotFragment.TAG) == null) {
            Fragment fragment = new PasswordForgotFragment();
            // All intent extras become the fragment's arguments, including an optional "username"
            // string that prefills the field.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.reset_password_send_container, fragment, PasswordForgotFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the custom toolbar view now exists and can take the title chosen
        // from SettingData or the default.
        super.onPostCreate(savedInstanceState);
        // this might be a bit of a hack. Set title again after we got our layout.
        setActionBarTitle(getTitle().toString());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // This is the up arrow enabled in onCreate; finishing returns to whichever screen started
        // this one.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs the custom_tool_bar view set in onCreate, with title_image and title_text in it; the
     * image is hidden so only the text title shows.
     */
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().getCustomView().findViewById(R.id.title_image).setVisibility(View.GONE);
            ((TextView)getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
        }
    }

}
