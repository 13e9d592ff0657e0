package com.evvitix.ixonosott.temp1.pin;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;

/**
 * Activity for querying the authentication code of a purchase. Hosts
 * {@link AuthCodeQueryFragment}, which sets the result: RESULT_OK with the entered code as the
 * String "queryResult" extra, or RESULT_CANCELED when closed. Uses the Pin query activity layout.
 */
public class AuthCodeQueryActivity extends AppCompatActivity {

    /**
     * Log Tag
     */
    public static final String TAG = "AuthCodeQueryActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_query);

        // On phone-type screens the activity is locked to portrait.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // After recreation the fragment manager restores the existing fragment. This check stops a
        // second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag(AuthCodeQueryFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.pin_query_container, new AuthCodeQueryFragment(), AuthCodeQueryFragment.TAG).commit();
        }
    }
}
