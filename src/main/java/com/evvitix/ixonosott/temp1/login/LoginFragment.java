/*
 * Drives the sign-in screen: it checks the typed credentials, runs a login loader and, on success,
 * runs a second loader for post-login translations before it opens the main activity. The login
 * result kept in mUserLoginData decides the branches. A device conflict opens the devices screen,
 * and an OK result from that screen logs in again. When login confirmation is enabled, a PIN
 * dialog comes first. When the remember-me resource flag is on, stored credentials are fetched
 * into the fields at start; after a successful login they are saved or deleted according to the
 * checkbox, and the main activity is started only from those credential callbacks.
 */
package com.evvitix.ixonosott.temp1.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.CredentialUtils;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.TranslationsLoader;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosott.temp1.language.LanguageDialogFragment;
import com.evvitix.ixonosott.temp1.password.PasswordForgotActivity;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.TranslationsData;
import com.evvitix.ixonosottlibrary.data.UserLoginData;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.LocationUtils;
import com.evvitix.ixonosottlibrary.utils.LogUtils;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LoginFragment to handle user credentials and login.
 */
public class LoginFragment extends Fragment implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<UserLoginData> {

    public static final String TAG = "LoginFragment";

    /**
     * Loader id for the login request; it must differ from LOADER_TRANSLATIONS_POST_LOGIN because
     * both loaders share this fragment's LoaderManager.
     */
    private static final int LOADER_LOGIN = 1;
    private static final int LOADER_TRANSLATIONS_POST_LOGIN = 12;
    /**
     * Request code for the devices screen, matched in onActivityResult to retry the login.
     */
    private static final int REQUEST_DEVICES = 6;

    private View mRootView;
    /**
     * Kept across calls so that showPinQueryDialog reuses the same dialog instance with its
     * listener already set.
     */
    private DeviceDialogFragment mPinQueryDialogFragment;
    private LanguageDialogFragment mLanguageDialogFragment;
    private TranslationUtils mTranslationUtils;

    /**
     * Replaced by every login result, including failures, and saved in onSaveInstanceState; later
     * steps read the PIN, the confirmation texts and the feature flags from it.
     */
    private UserLoginData mUserLoginData = new UserLoginData();
    /**
     * Replaced by the post-login translations result; its translations are merged in
     * showMainActivity.
     */
    private TranslationsData mTranslationData = new TranslationsData();
    private TextView mLoginText;
    private TextView mLoginButtonText;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private CheckBox mRememberMeCheckbox;
    private TextView mLoginRegistrationText;
    private TextView mForgotPassword;
    private TextView mLanguageName;
    private TextView mLanguageFlag;
    private ViewGroup mLanguagePicker;
    /**
     * Both flags are read from boolean resources in onCreateView and decide which optional
     * controls and credential steps are used.
     */
    private boolean mRememberMeEnabled = false;
    private boolean mPwdResetEnabled = false;
    /**
     * Credential returned by the fetch at start; deleteCredentials deletes this stored entry when
     * its id still matches the typed username.
     */
    private Credential mLoginCredential;
    private LocationUtils mLocationUtils;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.fragment_login, container, false);
        mTranslationUtils = TranslationUtils.getInstance(MainApplication.getContext());

        mRememberMeEnabled = getResources().getBoolean(com.evvitix.ixonosott.temp1.R.bool.remember_me_enabled);
        mPwdResetEnabled = getResources().getBoolean(com.evvitix.ixonosott.temp1.R.bool.pwd_reset_enabled);
        mLoginText = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_info);
        mLoginButtonText = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_button);
        mUsernameEditText = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_name);
        mPasswordEditText = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_password);
        mRememberMeCheckbox = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.remember_me_checkbox);
        mLoginRegistrationText = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_registration);
        mForgotPassword = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.forgot_password);
        mLanguageName = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.language_name);
        mLanguageFlag = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.language_flag);
        mLanguagePicker = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.language_picker);

        // With remember-me off, the checkbox is hidden and every credential save, fetch and delete
        // step is skipped.
        if (!mRememberMeEnabled) {
            mRememberMeCheckbox.setVisibility(View.GONE);
        }
        if (!mPwdResetEnabled) {
            mForgotPassword.setVisibility(View.GONE);
        }
        // The top padding is zero; the sides and bottom use the edit_text_margin dimension.
        int padding = getResources().getDimensionPixelSize(com.evvitix.ixonosott.temp1.R.dimen.edit_text_margin);
        mUsernameEditText.setPadding(padding, 0, padding, padding);
        mPasswordEditText.setPadding(padding, 0, padding, padding);

        setupTranslations();
        setupChosenLanguage();

        mLoginRegistrationText.setPaintFlags(mLoginRegistrationText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mForgotPassword.setPaintFlags(mForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mLoginButtonText.setOnClickListener(this);
        mLoginRegistrationText.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        mLanguagePicker.setOnClickListener(this);

        // If the fragment manager still holds a DeviceDialogFragment from before recreation, its
        // listener is set again here so its answers still reach this fragment.
        mPinQueryDialogFragment = getFragmentManager() != null ?
                (DeviceDialogFragment) getFragmentManager().findFragmentByTag(DeviceDialogFragment.TAG) : null;
        if (mPinQueryDialogFragment != null) {
            mPinQueryDialogFragment.setListener(mPinQueryDialogListener);
        }

        // Brings back the last login result, so the PIN check and the devices screen still have
        // their data after recreation.
        if (savedInstanceState != null) {
            restoreSavedState(savedInstanceState);
        }
        mLocationUtils = LocationUtils.getInstance(MainApplication.getContext());
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mUsernameEditText.requestFocus();

        // Stored credentials are only requested when remember-me is enabled; a successful fetch
        // fills both fields through updateCredentials.
        if (mRememberMeEnabled) {
            fetchCredentials();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the login result is saved; the translations result and the fetched credential are
        // not put in the bundle.
        outState.putParcelable(UserLoginData.TAG, mUserLoginData);
    }

    public void restoreSavedState(Bundle savedInstanceState) {
        mUserLoginData = savedInstanceState.getParcelable(UserLoginData.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled devices screen leaves the form idle, because
        // loading was already turned off before that screen opened.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DEVICES: {
                    // After the devices screen returns OK, login runs again with the values still
                    // in the fields.
                    performLogin();
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //
    // LoaderCallbacks
    //

    @Override
    public Loader<UserLoginData> onCreateLoader(int id, Bundle args) {
        // These keys must match those that performLogin puts in its bundle; an empty string is
        // used when a key is absent.
        String loginName = args.getString("username", "");
        String password = args.getString("password", "");
        String deviceName = args.getString("device_name", "");

        // The final true is passed to the loader as its generateUuid argument.
        return new LoginLoader(MainApplication.getContext(),
                loginName, password, deviceName, true);
    }

    @Override
    public void onLoadFinished(Loader<UserLoginData> loader, UserLoginData data) {
        // The result is stored before the status check, so a later PIN dialog or devices screen
        // works on this response.
        mUserLoginData = data;

        switch (ErrorUtil.getResponseStatus(data)) {
            case SUCCESS: {
                // The user name is read from the field when the response arrives, not from the
                // request bundle.
                String userName = mUsernameEditText.getText().toString();
                LoginData.getInstance(MainApplication.getContext())
                        .setUserName(userName);
                // restartLoader starts a fresh translations request for each successful login; the
                // loading indicator stays on until that loader finishes.
                getLoaderManager().restartLoader(LOADER_TRANSLATIONS_POST_LOGIN, null, mGetTranslationsCallback);
                break;
            }

            case DEVICE_CONFLICT: {
                // Loading is switched off before leaving for the devices screen, so the form is
                // usable again if that screen is cancelled.
                setIsLoadingState(false);
                startDevicesActivity();
                break;
            }

            case UNAUTHORIZED: {
                if (mRememberMeEnabled) {
                    // Passing false removes the stored credential without continuing to the main
                    // activity, because this login failed.
                    deleteCredentials(false);
                }

                setIsLoadingState(false);
                break;
            }

            case ERROR: {
                setIsLoadingState(false);
                break;
            }

            // A TOKEN_EXPIRED status or any other status leaves the loading state unchanged.
            case TOKEN_EXPIRED:
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<UserLoginData> loader) {
        setIsLoadingState(false);
    }

    //
    // End LoaderCallbacks
    //

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.evvitix.ixonosott.temp1.R.id.login_button) {
            // When location checks are off, login runs at once; otherwise both location services
            // and the permission must be on, or an error is shown and no login runs.
            if (!mLocationUtils.isEnabled()) {
                performLogin();
            } else if (!mLocationUtils.isLocationEnabled() || !mLocationUtils.isPermissionGranted()) {
                ErrorUtil.showError(MainApplication.getContext(), R.string.login_location_services_must_be_enabled);
            } else {
                performLogin();
            }
        } else if (id == com.evvitix.ixonosott.temp1.R.id.remember_me_checkbox) {
            mRememberMeCheckbox.setChecked(!mRememberMeCheckbox.isChecked());
        } else if (id == com.evvitix.ixonosott.temp1.R.id.login_registration) {
            // The registration link comes from the translations; a value that URLUtil does not
            // accept as a URL means the click does nothing.
            String url = mTranslationUtils.getTranslation(R.string.registration_url);
            if (URLUtil.isValidUrl(url)) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(url));
                try {
                    startActivity(urlIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so it is not opened.
                }
            }
        } else if (id == com.evvitix.ixonosott.temp1.R.id.forgot_password) {
            Intent forgotPasswordIntent = new Intent(MainApplication.getContext(), PasswordForgotActivity.class);
            // The current username is passed on so the password-reset screen can show it.
            forgotPasswordIntent.putExtra("username", mUsernameEditText.getText().toString());
            startActivity(forgotPasswordIntent);
        } else if (id == com.evvitix.ixonosott.temp1.R.id.language_picker) {
            showLanguageDialog();
        }
    }

    /**
     * Fetches translations for fields and assigns them.
     */
    private void setupTranslations() {
        // Also called from the language dialog listener, so every text set here follows the chosen
        // language.
        mLoginText.setText(mTranslationUtils.getTranslation(R.string.login_info_text));
        mLoginButtonText.setText(mTranslationUtils.getTranslation(R.string.login_submit));

        mUsernameEditText.setHint(mTranslationUtils.getTranslation(R.string.username));
        mPasswordEditText.setHint(mTranslationUtils.getTranslation(R.string.password));
        mRememberMeCheckbox.setText(mTranslationUtils.getTranslation(R.string.remember_me));
        mLoginRegistrationText.setText(mTranslationUtils.getTranslation(R.string.registration_title));
        mForgotPassword.setText(mTranslationUtils.getTranslation(R.string.forgot_password));
    }

    /**
     * Shows the flag and name of the chosen language on the picker; it is called again after the
     * language changes.
     */
    private void setupChosenLanguage() {
        mLanguageFlag.setText(mTranslationUtils.getChosenLanguageFlag());
        mLanguageName.setText(mTranslationUtils.getChosenLanguageName());
    }

    private void performLogin() {
        String username = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        // Both fields are required; for example, username "a" with an empty password shows an
        // error and starts no loader.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ErrorUtil.showError(MainApplication.getContext(), R.string.login_empty_username_or_password);
            return;
        }

        Bundle loginBundle = new Bundle();
        loginBundle.putString("username", username);
        loginBundle.putString("password", password);
        // The device name sent with every login is the fixed string "Android".
        loginBundle.putString("device_name", "Android");

        // restartLoader discards any earlier loader with this id, so the new credentials are sent
        // instead of a cached result being delivered.
        getLoaderManager().restartLoader(LOADER_LOGIN, loginBundle, this);
        // Loading turns on only after the request has started; setIsLoadingState(false) in the
        // loader and dialog callbacks turns it off again.
        setIsLoadingState(true);
    }

    private void setIsLoadingState(final boolean loading) {
        // Making the login button unclickable while loading blocks a second submit until a
        // callback calls setIsLoadingState(false).
        mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_button).setClickable(!loading);
        mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.login_loading_indicator)
                .setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void startDevicesActivity() {
        // Start devices activity for result so we can re-start the login
        // loader after devices have been updated
        Intent devicesIntent = new Intent(MainApplication.getContext(), DevicesActivity.class);
        // The current login result is passed to the devices screen.
        devicesIntent.putExtra(UserLoginData.TAG, mUserLoginData);
        startActivityForResult(devicesIntent, REQUEST_DEVICES);
    }

    /**
     * Merges the post-login translations and applies the server's feature flags before the main
     * activity opens.
     */
    private void showMainActivity() {
        mTranslationUtils.addTranslations(mTranslationData.getTranslations());
        DrawerActivity.setEnabledFlags(mUserLoginData.getFeatures());

        // With remember-me on, the main activity is started from the save or delete callback, so
        // the credential operation is attempted before this screen finishes.
        if (mRememberMeEnabled) {
            if (mRememberMeCheckbox.isChecked()) {
                saveCredentials();
            } else {
                deleteCredentials(true);
            }
        } else {
            startMainActivity();
        }
    }

    private void showPinQueryDialog() {
        // Posting defers the dialog until the current callback returns; fragment transactions
        // cannot be committed from inside a loader's onLoadFinished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mPinQueryDialogFragment == null) {
                    mPinQueryDialogFragment = new DeviceDialogFragment();
                    mPinQueryDialogFragment.setListener(mPinQueryDialogListener);
                }

                Bundle pinQueryBundle = new Bundle();
                pinQueryBundle.putSerializable("type", DeviceDialogFragment.QueryType.ADD_DEVICE);
                // The PIN requirement and the dialog texts come from the current login result.
                pinQueryBundle.putBoolean("requirePin", mUserLoginData.getLoginConfirmRequirePin());
                pinQueryBundle.putString("titleText", mUserLoginData.getLoginConfirmTitle());
                pinQueryBundle.putString("bodyText", mUserLoginData.getLoginConfirmBody());

                mPinQueryDialogFragment.setArguments(pinQueryBundle);
                // Without a fragment manager the dialog is not shown, and loading stays on.
                if (getFragmentManager() != null) {
                    mPinQueryDialogFragment.show(getFragmentManager(), DeviceDialogFragment.TAG);
                }
            }
        });
    }

    private void showLanguageDialog() {
        // Posted in the same way as the PIN dialog, so the dialog is shown after the click
        // handling returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mLanguageDialogFragment == null) {
                    mLanguageDialogFragment = new LanguageDialogFragment();
                    mLanguageDialogFragment.setListener(mLanguageDialogListener);
                }
                Bundle languageDialogBundle = new Bundle();
                // The dialog receives the current language and the list of login languages to
                // choose from.
                languageDialogBundle.putString("selectedLanguage", mTranslationUtils.getChosenLanguage());
                languageDialogBundle.putStringArrayList("languages", mTranslationUtils.getLoginLanguages());
                mLanguageDialogFragment.setArguments(languageDialogBundle);
                if (getFragmentManager() != null) {
                    mLanguageDialogFragment.show(getFragmentManager(), LanguageDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * Fetch credentials from save list.
     */
    private void fetchCredentials() {
        // Without an attached activity no fetch is made, and the form stays empty.
        if (getActivity() != null) {
            CredentialUtils.fetchCredentials(getActivity(), new CredentialUtils.OnCredentialFetchListener() {
                @Override
                public void onCredentialsFetched(Credential credential) {
                    // The credential is wrapped in an Intent so that updateCredentials, which
                    // reads it from an Intent extra, can be reused.
                    Intent intent = new Intent();
                    intent.putExtra(Credential.EXTRA_KEY, credential);
                    updateCredentials(intent);
                }

                @Override
                public void onOperationFailed(ApiException e) {
                    switch (e.getStatusCode()) {
                        // SIGN_IN_REQUIRED is ignored: the checkbox stays visible and no error is
                        // shown.
                        case CommonStatusCodes.SIGN_IN_REQUIRED:
                            break;

                        case CommonStatusCodes.CANCELED: {
                            // A cancelled fetch hides the checkbox and shows the smart-lock
                            // message; other failures below also hide it but show the exception
                            // text.
                            mRememberMeCheckbox.setVisibility(View.GONE);
                            ErrorUtil.showError(MainApplication.getContext(), R.string.smart_lock_disabled);
                            break;
                        }

                        default: {
                            mRememberMeCheckbox.setVisibility(View.GONE);
                            ErrorUtil.showError(MainApplication.getContext(), e.getLocalizedMessage());
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Save remember me data to save list if possible.
     */
    private void saveCredentials() {
        String username = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (getActivity() != null) {
            // The save callbacks carry the flow on; if no activity is attached, nothing is stored
            // and startMainActivity is not called from here.
            CredentialUtils.storeCredentials(getActivity(), username, password,
                    new CredentialUtils.OnCredentialSaveListener() {
                        @Override
                        public void onCredentialsSaved(Credential credential) {
                            startMainActivity();
                        }

                        @Override
                        public void onOperationFailed(ApiException e) {
                            switch (e.getStatusCode()) {
                                case CommonStatusCodes.CANCELED:
                                    ErrorUtil.showError(MainApplication.getContext(), R.string.smart_lock_disabled);
                                    break;
                                default:
                                    ErrorUtil.showError(MainApplication.getContext(), e.getLocalizedMessage());
                                    break;
                            }
                            // The main activity still opens after a failed save, once the error
                            // has been shown.
                            startMainActivity();
                        }
                    });
        }
    }

    /**
     * Delete remember me data from save list if possible.
     */
    private void deleteCredentials(final boolean startMainOnDone) {
        String username = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        // If the fetched credential belongs to the typed username, that stored entry is deleted;
        // otherwise a credential is built from the typed values. For example, fetched "alice" and
        // typed "bob" builds and deletes a credential for "bob".
        if (mLoginCredential != null && mLoginCredential.getId().equals(username)) {
            CredentialUtils.deleteCredentials(MainApplication.getContext(), mLoginCredential,
                    startMainOnDone ? new CredentialUtils.OnCredentialDeleteListener() {
                        @Override
                        public void onCredentialsDeleted(Credential credential) {
                            startMainActivity();
                        }

                        @Override
                        public void onOperationFailed(ApiException e) {
                            // The main activity opens whether the delete succeeds or fails.
                            startMainActivity();
                        }
                    } : null);
        } else {
            Credential credential = CredentialUtils.createCredential(username, password);
            CredentialUtils.deleteCredentials(MainApplication.getContext(), credential,
                    startMainOnDone ? new CredentialUtils.OnCredentialDeleteListener() {
                        @Override
                        public void onCredentialsDeleted(Credential credential) {
                            startMainActivity();
                        }

                        @Override
                        public void onOperationFailed(ApiException e) {
                            startMainActivity();
                        }
                    } : null);
        }
    }

    /**
     * Start main activity.
     */
    public void startMainActivity() {
        // Loading is cleared first, so the form is usable again even when no main activity intent
        // is available.
        setIsLoadingState(false);

        Intent mainActivityIntent = DrawerActivity.getMainActivityIntent();
        if (mainActivityIntent != null && getActivity() != null) {
            // CLEAR_TOP together with NEW_TASK starts the main activity as the top of its task,
            // and finish() below closes the login activity.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().overridePendingTransition(com.evvitix.ixonosott.temp1.R.anim.slide_in_up,
                    com.evvitix.ixonosott.temp1.R.anim.slide_out_up);
            // The main activity receives the boolean extra "init_secure_clint" set to true.
            mainActivityIntent.putExtra("init_secure_clint", true);
            getActivity().startActivity(mainActivityIntent);
            getActivity().finish();
        }
    }

    public void updateCredentials(Intent data) {
        // Keeps the credential so that a later deleteCredentials can target this stored entry.
        mLoginCredential = data.getParcelableExtra(Credential.EXTRA_KEY);
        mUsernameEditText.setText(mLoginCredential.getId());
        mPasswordEditText.setText(mLoginCredential.getPassword());
        mPasswordEditText.requestFocus();
        // Focus goes to the password field with the cursor placed after the filled-in text.
        mPasswordEditText.setSelection(mPasswordEditText.getText().length());
        // A fetched credential turns remember-me on, so a successful login saves the credentials
        // again unless the user unchecks the box.
        mRememberMeCheckbox.setChecked(true);
    }

    private LoaderManager.LoaderCallbacks<TranslationsData> mGetTranslationsCallback =
            new LoaderManager.LoaderCallbacks<TranslationsData>() {
                @Override
                public Loader<TranslationsData> onCreateLoader(int id, Bundle args) {
                    // Loading is already on from performLogin; setting it again here keeps the
                    // button blocked while translations load.
                    setIsLoadingState(true);

                    // The insertion order of the LinkedHashMap sets the order of the three include
                    // values passed to the loader.
                    Map<String, Iterable> postLoginParams = new LinkedHashMap<>();
                    postLoginParams.put("include", Arrays.asList(
                            "ui_languages",
                            "translation_keys",
                            "features"));

                    return new TranslationsLoader(MainApplication.getContext(),
                            TranslationsLoader
                                    .TranslationTypes
                                    .POST_LOGIN, postLoginParams);
                }

                @Override
                public void onLoadFinished(Loader<TranslationsData> loader, TranslationsData data) {
                    // Kept for showMainActivity, which merges these translations after any PIN
                    // step.
                    mTranslationData = data;

                    switch (ErrorUtil.getResponseStatus(data)) {
                        case SUCCESS: {
                            // Post login, check if user
                            // needs to accept PIN upon login
                            if (mUserLoginData.getLoginConfirmEnabled()) {
                                // With login confirmation enabled, the main activity waits for the
                                // PIN dialog listener.
                                showPinQueryDialog();
                            } else {
                                showMainActivity();
                            }
                            break;
                        }

                        // Only ERROR and TOKEN_EXPIRED turn loading off; other statuses leave the
                        // button blocked.
                        case ERROR:
                        case TOKEN_EXPIRED:
                            setIsLoadingState(false);
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onLoaderReset(Loader<TranslationsData> loader) {
                }
            };

    private DeviceDialogFragment.OnPinQueryDialogListener mPinQueryDialogListener
            = new DeviceDialogFragment.OnPinQueryDialogListener() {
        @Override
        public void onDialogDismissed() {
            LogUtils.e(TAG, "Login confirm dismissed.");

            // Dismissing the confirmation drops the session data stored after the login, including
            // the user name set on success, and empties both fields.
            LoginData.getInstance(MainApplication.getContext()).resetData();
            mUsernameEditText.getText().clear();
            mPasswordEditText.getText().clear();
            setIsLoadingState(false);
        }

        @Override
        public void onDialogAccepted(String pinCode) {
            // The typed PIN must equal the one in the login result. For example, server "1234"
            // with typed "1234" proceeds, an empty entry shows the empty-PIN error, and "1243"
            // shows the wrong-PIN error.
            if (mUserLoginData.getPinCode().equals(pinCode)) {
                // Continue to main activity
                showMainActivity();
            } else {
                if (TextUtils.isEmpty(pinCode)) {
                    ErrorUtil.showError(MainApplication.getContext(), R.string.error_empty_pin);
                } else {
                    ErrorUtil.showError(MainApplication.getContext(), R.string.error_wrong_pin);
                }
            }

            // Runs for every outcome, so after an empty or wrong PIN the login button is clickable
            // again.
            setIsLoadingState(false);
        }

        @Override
        public void onDialogAccepted() {
            // This variant carries no PIN, so it continues without any comparison.
            showMainActivity();
        }
    };

    private LanguageDialogFragment.OnLanguageDialogListener mLanguageDialogListener
            = new LanguageDialogFragment.OnLanguageDialogListener() {
        @Override
        public void onDialogDismissed() {
            LogUtils.e(TAG, "Language dialog dismissed.");
        }

        @Override
        public void onDialogAccepted(String language) {
            // Stores the new language, then the picker and every translated text are refreshed.
            mTranslationUtils.setChosenLanguage(language);

            setupChosenLanguage();
            setupTranslations();
        }
    };

}
