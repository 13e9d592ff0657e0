/*
 * Shows the password-update screen. It uses the same title, orientation and custom-toolbar setup
 * as the forgot-password screen. It reads the PRE_LOGIN_STATE flag and adds PasswordUpdateFragment
 * once, passing it all intent extras, such as the reset data and debug token sent by
 * PasswordForgotFragment. The flag decides where the user goes when the home button is pressed or
 * a REQUEST_SAVE_CREDENTIALS result returns: when true, ErrorUtil.startLoginActivity is called;
 * when false, the activity simply finishes.
 */
package com.evvitix.ixonosott.temp1.password;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.settings.SettingData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class PasswordUpdateActivity extends AppCompatActivity {

    public static final String TAG = PasswordUpdateActivity.class.getSimpleName();
    private PasswordUpdateFragment mPasswordUpdateFragment;
    private Toolbar mToolbar;
    /**
     * Intent extra key; PasswordForgotFragment sets it to true when it opens this screen after a
     * successful reset request.
     */
    public static final String PRE_LOGIN_STATE = "preLoginState";
    /**
     * Defaults to false, so callers that omit the extra get plain finish behaviour.
     */
    private boolean mPreLoginState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        SettingData settingData = getIntent().getParcelableExtra(SettingData.TAG);
        if (settingData != null) {
            setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(settingData.getTitleResId()));
        }
        // Phones only, decided by the screen_type resource as in PasswordForgotActivity.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);

        // With the built-in title turned off, the text shown comes from the custom view filled by
        // setActionBarTitle.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (getIntent() != null) {
            // Read before the fragment is created, but used only by the navigation handlers below.
            mPreLoginState = getIntent().getBooleanExtra(PRE_LOGIN_STATE, false);
        }

        // After recreation the fragment restored under its tag is reused, which avoids stacking a
        // duplicate in reset_password_container.
        mPasswordUpdateFragment = (PasswordUpdateFragment) getSupportFragmentManager().findFragmentByTag(PasswordUpdateFragment.TAG);
        if (mPasswordUpdateFragment == null) {
            mPasswordUpdateFragment = new PasswordUpdateFragment();
            // The fragment receives every extra of this intent, including PRE_LOGIN_STATE and the
            // reset data.
            mPasswordUpdateFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.reset_password_container, mPasswordUpdateFragment, PasswordUpdateFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The custom toolbar view exists only after onCreate, so the title is written here rather
        // than there.
        super.onPostCreate(savedInstanceState);
        // this might be a bit of a hack. Set title again after we got our layout.
        setActionBarTitle(getTitle().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super keeps the base activity's result delivery working for requests started
        // from its fragments.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result code is not checked, so saving credentials and declining to save both
            // lead to the same navigation.
            case RequestCodes.REQUEST_SAVE_CREDENTIALS:
                // true when arriving from the forgot-password flow, where the user is not yet
                // logged in.
                if (mPreLoginState) {
                    ErrorUtil.startLoginActivity(this);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigation uses the same routing as a returned credential-save result.
            if (mPreLoginState) {
                ErrorUtil.startLoginActivity(this);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Relies on the custom_tool_bar view set in onCreate containing title_image and title_text;
     * the image is hidden so only the text title shows.
     */
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().getCustomView().findViewById(R.id.title_image).setVisibility(View.GONE);
            ((TextView)getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
        }
    }

}
