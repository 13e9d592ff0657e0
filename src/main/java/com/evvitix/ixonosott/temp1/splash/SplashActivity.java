/*
 * Runs two tasks side by side once start() is called: a loader chain and a fixed splash timer. The
 * loader fetches the pre-login translations, then the post-login ones if a token is stored.
 * Whichever task ends last picks the next screen. The choice rests on three shared flags:
 * mSplashDelayExpired, set by the timer; mTranslationLoadingReady and
 * mTranslationLoadingSuccessful, set by onLoadFinished. The current translation type is kept in
 * the saved instance state, so results delivered after recreation are matched to the right
 * request.
 */
package com.evvitix.ixonosott.temp1.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.TranslationsLoader;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosott.temp1.login.LoginActivity;
import com.evvitix.ixonosott.temp1.permissions.PermissionsActivity;
import com.evvitix.ixonosottlibrary.data.TranslationsData;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.LocationUtils;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application's splash screen.
 * It loads translations from the cloud.
 * It shows the application's login screen, if the user's JWT token has expired/is missing.
 * It shows the application's main page if the user's JWT token is still valid.
 */
public class SplashActivity extends PermissionsActivity implements LoaderManager.LoaderCallbacks<TranslationsData>
{
    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * The same key is used for the loader argument bundles and for the saved instance state.
     */
    private static final String TRANSLATION_TYPE = "TranslationType";

    /**
     * Set in onCreateLoader and read in onLoadFinished; while it is null, onLoadFinished ignores
     * every result.
     */
    private TranslationsLoader.TranslationTypes mTranslationType;

    private LoginData mLoginData;

    /**
     * Assigned only when post-login loading succeeds. This is the only case in which the success
     * flag is true, so the timer reads its features only when it is set.
     */
    private TranslationsData mTranslationsData;

    private boolean mRememberMeEnabled = false;

    private boolean mSplashDelayExpired = false;

    private boolean mTranslationLoadingReady = false;

    private boolean mTranslationLoadingSuccessful = false;

    /**
     * Sent to the login screen as the "TranslationsLoaded" extra. It stays true after a later
     * post-login failure.
     */
    private boolean mPreLoginTranslationLoadingSuccessful = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // This resource decides whether onAllPermissionsGranted checks Google Play services before
        // starting.
        mRememberMeEnabled = getResources().getBoolean(R.bool.remember_me_enabled);

        LocationUtils.getInstance(MainApplication.getContext()).startLocationUpdates();

        // If a phone is used, lock the application in portrait mode
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mLoginData = LoginData.getInstance(MainApplication.getContext());
    }

    @Override
    protected void onStart()
    {
        // The inherited layout field is assigned before super.onStart, so it is already in place
        // during the superclass's start handling.
        mCoordinatorLayout = findViewById(R.id.splash_layout);

        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, whatever the request code. OK starts loading, Canceled
        // exits the application, and other codes are ignored.
        switch (resultCode)
        {
            case RESULT_OK:
            {
                start();

                break;
            }
            case RESULT_CANCELED:
            {
                ErrorUtil.exitApplication(this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putSerializable(TRANSLATION_TYPE, mTranslationType);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // On recreation, onCreateLoader is not called for a loader that still exists. Without this
        // restore the type would stay null and onLoadFinished would drop the redelivered result.
        mTranslationType = (TranslationsLoader.TranslationTypes) savedInstanceState.getSerializable(TRANSLATION_TYPE);
    }

    @Override
    public void onAllPermissionsGranted()
    {
        super.onAllPermissionsGranted();

        // Google Play services are checked only when remember me is enabled
        if (mRememberMeEnabled)
        {
            // When the check returns false, start is not called from here.
            if (ErrorUtil.checkGooglePlayServices(this))
            {
                start();
            }
        }
        else
        {
            start();
        }
    }

    @Override
    public Loader<TranslationsData> onCreateLoader(int id, Bundle args)
    {
        // Overwrites the current type, so it always follows the most recently created loader. The
        // args come from start or from the pre-login success branch, and both put a type in them.
        mTranslationType = (TranslationsLoader.TranslationTypes) args.getSerializable(TRANSLATION_TYPE);

        if (mTranslationType != null)
        {
            switch (mTranslationType)
            {
                case PRE_LOGIN:
                {
                    return new TranslationsLoader(MainApplication.getContext(), TranslationsLoader.TranslationTypes.PRE_LOGIN, null);
                }
                case POST_LOGIN:
                {
                    // Request languages, translation keys and features in the post-login response
                    Map<String, Iterable> params = new LinkedHashMap<>();
                    params.put("include", Arrays.asList("ui_languages", "translation_keys", "features"));

                    return new TranslationsLoader(MainApplication.getContext(), TranslationsLoader.TranslationTypes.POST_LOGIN, params);
                }
            }
        }

        // With no type given, pre-login translations are loaded.
        return new TranslationsLoader(MainApplication.getContext(), TranslationsLoader.TranslationTypes.PRE_LOGIN, null);
    }

    @Override
    public void onLoadFinished(Loader<TranslationsData> loader, TranslationsData data)
    {
        if (mTranslationType != null)
        {
            switch(ErrorUtil.getResponseStatus(data))
            {
                case SUCCESS:
                {
                    switch (mTranslationType)
                    {
                        case PRE_LOGIN:
                        {
                            mPreLoginTranslationLoadingSuccessful = true;

                            TranslationUtils.getInstance(MainApplication.getContext()).addLoginTranslations(data);

                            // A non-empty stored token is checked by asking for post-login data.
                            // That request's status then decides between the main screen and the
                            // login screen.
                            if (!mLoginData.getToken().equals(""))
                            {
                                // JWT token found, try loading post login translations to see if token is still valid
                                Bundle loaderArgs = new Bundle();
                                loaderArgs.putSerializable(TRANSLATION_TYPE, TranslationsLoader.TranslationTypes.POST_LOGIN);
                                // Reusing the same id with restartLoader replaces the pre-login
                                // loader, so the next onLoadFinished reports the POST_LOGIN
                                // result.
                                getSupportLoaderManager().restartLoader(12, loaderArgs, SplashActivity.this);
                            }
                            else
                            {
                                // No JWT, show login prompt from login activity
                                mTranslationLoadingReady = true;
                                // Ready but not successful is the state that sends the login
                                // screen up, either now or when the timer fires.
                                mTranslationLoadingSuccessful = false;

                                if (mSplashDelayExpired)
                                {
                                    startLoginActivity();
                                }
                            }

                            break;
                        }
                        case POST_LOGIN:
                        {
                            mTranslationsData = data;

                            mTranslationLoadingReady = true;
                            mTranslationLoadingSuccessful = true;

                            TranslationUtils.getInstance(MainApplication.getContext()).addTranslations(mTranslationsData.getTranslations());

                            // If the timer has not yet fired, its runnable later sets the feature
                            // flags and opens the main screen, using the stored data.
                            if (mSplashDelayExpired)
                            {
                                DrawerActivity.setEnabledFlags(mTranslationsData.getFeatures());

                                startMainActivity();
                            }
                            break;
                        }
                    }

                    break;
                }
                // This status leads to the login screen whatever the request type. It leaves the
                // pre-login flag as it was.
                case DEVICE_CONFLICT:
                {
                    mTranslationLoadingReady = true;
                    mTranslationLoadingSuccessful = false;

                    if (mSplashDelayExpired)
                    {
                        startLoginActivity();
                    }
                    break;
                }
                case TOKEN_EXPIRED:
                case ERROR:
                {
                    switch (mTranslationType)
                    {
                        // The failure is recorded and the login screen is shown. startLoginActivity
                        // passes it on as the "TranslationsLoaded" extra.
                        case PRE_LOGIN:
                        {
                            mPreLoginTranslationLoadingSuccessful = false;

                            mTranslationLoadingReady = true;
                            mTranslationLoadingSuccessful = false;

                            if (mSplashDelayExpired)
                            {
                                startLoginActivity();
                            }
                            break;
                        }
                        case POST_LOGIN:
                        {

                            // The pre-login flag keeps the true value set earlier, so the login
                            // screen still learns that its translations were loaded.
                            mTranslationLoadingReady = true;
                            mTranslationLoadingSuccessful = false;

                            if (mSplashDelayExpired)
                            {
                                startLoginActivity();
                            }
                            break;
                        }
                    }

                    break;
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<TranslationsData> loader)
    {

    }

    /**
     * Starts loading translations and the splash delay, after which the login or main screen is shown.
     */
    private void start()
    {
        // Load the pre-login translations first
        Bundle loaderArgs = new Bundle();
        loaderArgs.putSerializable(TRANSLATION_TYPE, TranslationsLoader.TranslationTypes.PRE_LOGIN);

        // initLoader reuses an existing loader with this id instead of starting a new request, and
        // delivers that loader's data if it has any.
        getSupportLoaderManager().initLoader(12, loaderArgs, SplashActivity.this);

        // Start the 2 second splash effect
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mSplashDelayExpired = true;

                // While loading is still running, nothing is started here, and the next
                // onLoadFinished sees the expired flag.
                if (mTranslationLoadingReady)
                {
                    if (mTranslationLoadingSuccessful)
                    {
                        DrawerActivity.setEnabledFlags(mTranslationsData.getFeatures());

                        startMainActivity();
                    }
                    else
                    {
                        startLoginActivity();
                    }
                }
            }
        }, Constants.SPLASH_DELAY);
    }

    private void startLoginActivity()
    {
        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
        // Tells the login screen whether the pre-login translations were loaded
        loginActivityIntent.putExtra("TranslationsLoaded", mPreLoginTranslationLoadingSuccessful);

        startActivity(loginActivityIntent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        // Finishing the splash screen removes it, so back navigation does not return to it.
        finish();
    }

    private void startMainActivity()
    {
        Intent mainActivityIntent = DrawerActivity.getMainActivityIntent();

        // When no main activity intent is available, nothing is started and the splash screen
        // stays open.
        if (mainActivityIntent != null)
        {
            // Start in a new task and clear the activities above the main activity
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivityIntent.putExtra("init_secure_clint", true);

            startActivity(mainActivityIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
        }
    }
}
