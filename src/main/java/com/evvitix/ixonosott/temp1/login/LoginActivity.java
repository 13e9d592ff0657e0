/*
 * Hosts the login screen. On creation it locks phones to portrait, sets the title from the
 * translation store, and restarts the application if any permission is missing; otherwise start()
 * may fire a background logout. It then either adds the login fragment directly or first loads
 * pre-login translations through a loader. When the loader finishes, it merges the translations on
 * success, then adds the fragment and checks for a retired version in every case. Credential pick
 * and save results are forwarded to the fragment kept in mLoginFragment.
 */
package com.evvitix.ixonosott.temp1.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.PermissionUtils;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.common.TextUtil;
import com.evvitix.ixonosott.temp1.common.TranslationsLoader;
import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.TranslationsData;
import com.evvitix.ixonosottlibrary.utils.LogUtils;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class LoginActivity extends AppCompatActivity implements  LoaderManager.LoaderCallbacks<TranslationsData> {
    public final static String TAG = LoginActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate; each defaults to false when the extra is absent.
     */
    public static final String INITIATE_LOGOUT = "InitiateLogout";
    public static final String TRANSLATIONS_LOADED = "TranslationsLoaded";

    /**
     * Null until addFragment runs, which is why onActivityResult checks it before forwarding
     * results.
     */
    private LoginFragment mLoginFragment;
    private boolean mDoLogOut = false;
    private boolean mTranslationsLoaded = false;

    private View mLoadingIndicator;

    private boolean mAllPermissionsGranted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.login_submit));

        mLoadingIndicator = findViewById(R.id.login_container_loading_indicator);

        mDoLogOut = getIntent().getBooleanExtra(INITIATE_LOGOUT, false);
        mTranslationsLoaded = getIntent().getBooleanExtra(TRANSLATIONS_LOADED, false);
        mAllPermissionsGranted = PermissionUtils.getInstance(MainApplication.getContext())
                .allPermissionsGranted(this);
        // When any permission is missing, start() is never reached, so no logout, loader or
        // fragment is set up on this path.
        if(!mAllPermissionsGranted){
            ErrorUtil.restartApplication(this);
        } else {
            start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick that is not RESULT_OK is ignored, but a save result opens the main activity
        // regardless of its result code, so the login flow continues either way.
        switch (requestCode) {
            case RequestCodes.REQUEST_PICK_CREDENTIALS:
                if (resultCode == RESULT_OK && mLoginFragment != null) {
                    mLoginFragment.updateCredentials(data);
                }
                break;
            case RequestCodes.REQUEST_SAVE_CREDENTIALS:
                if (mLoginFragment != null) {
                    mLoginFragment.startMainActivity();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Pressing 'back' on the login screen finishes the activity and exits the application.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ErrorUtil.exitApplication(this);
    }

    @Override
    public Loader<TranslationsData> onCreateLoader(int loaderId, Bundle bundle) {
        // Shown here and hidden again in onLoadFinished, so it stays visible for the whole
        // translation load.
        mLoadingIndicator.setVisibility(View.VISIBLE);
        return new TranslationsLoader(MainApplication.getContext(), TranslationsLoader.TranslationTypes.PRE_LOGIN, null);
    }

    @Override
    public void onLoadFinished(Loader<TranslationsData> loader, TranslationsData translationsData) {
        mLoadingIndicator.setVisibility(View.GONE);

        // On ERROR or any other status the translations are not stored, but the fragment is still
        // added below, so login proceeds without them.
        ErrorUtil.ResponseStatus status = ErrorUtil.getResponseStatus(translationsData);
        switch (status) {
            case SUCCESS:
                TranslationUtils.getInstance(MainApplication.getContext()).addLoginTranslations(translationsData);
                 break;
            case ERROR:
            default:
                break;
        }

        // Adding the fragment and checking the version happen after the status handling, matching
        // the order used in start() when translations were already loaded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFragment();
            }
        });
        ErrorUtil.checkVersionRetired(this);
    }

    @Override
    public void onLoaderReset(Loader<TranslationsData> loader) {}

    private void start() {
        // The logout is started and not awaited; the login UI below is set up at the same time.
        if (mDoLogOut) {
            new LogOutTask().execute();
        }

        if (mTranslationsLoaded) {
            addFragment();
            ErrorUtil.checkVersionRetired(this);
        } else {
            // initLoader reuses an existing loader with id 12 if the loader manager already holds
            // one, for example after recreation; otherwise it calls onCreateLoader, whose result
            // arrives in onLoadFinished.
            getSupportLoaderManager().initLoader(12, null, this);
        }
        // Initialize emoji compat up front instead of lazily on first use.
        TextUtil.initEmojiCompat();
    }

    private void addFragment() {

        // Looking up by tag first reuses a fragment the fragment manager has restored, instead of
        // adding a second copy.
        mLoginFragment = (LoginFragment) getSupportFragmentManager()
                    .findFragmentByTag(LoginFragment.TAG);

        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
            // The activity's intent extras, including the two flags above, become the fragment's
            // arguments.
            mLoginFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, mLoginFragment, LoginFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Inner class, so each instance keeps a reference to the activity. It calls the logout
     * endpoint off the main thread and handles the result on the main thread, only logging it.
     */
    public class LogOutTask extends AsyncTask<Void, String, GenericData> {

        public LogOutTask() {
        }

        @Override
        protected GenericData doInBackground(Void... voids) {
            RestClient restClient = new RestClient(MainApplication.getContext());
            return restClient.logoutUser();
        }

        @Override
        protected void onPostExecute(GenericData result) {
            ErrorUtil.ResponseStatus status = ErrorUtil.getResponseStatus(result);
            switch (status) {
                case SUCCESS:
                    LogUtils.i(TAG, "Logout successfully");
                    // Background services are stopped only after a successful logout; on ERROR
                    // they are left running.
                    MainApplication.stopBackgroundServices();
                    break;
                case ERROR:
                    LogUtils.e(TAG, "Logout failed!");
                    break;
                default:
                    break;
            }
        }
    }
}
