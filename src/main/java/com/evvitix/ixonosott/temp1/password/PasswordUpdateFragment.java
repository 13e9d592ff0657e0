/*
 * Drives the password-reset screen: the user can ask for a reset token, then send that token with
 * a new password typed twice. Two loaders run through the fragment's LoaderManager: id 22 requests
 * a token through mPasswordForgotResetCallback, and id 23 submits the update through the
 * fragment's own callbacks. Both read the user name from the shared LoginData. After a successful
 * update the new password is handed to CredentialUtils, and the screen then closes through
 * finish(). The preLoginState argument decides which token loader runs, where finish() leads, and
 * whether an expired session opens login.
 */
package com.evvitix.ixonosott.temp1.password;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.CredentialUtils;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

/**
 * Fragment for password reset page. Contains UI elements and methods for password reset and UI.
 */

public class PasswordUpdateFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<GenericData> {
    public static final String TAG = PasswordUpdateFragment.class.getSimpleName();
    private EditText mResetTokenEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private ProgressBar mLoadingIndicator;
    private TextView mInfoText;
    private TextView mUsernameText;
    private View mRootView;
    /**
     * Message from the arguments under "data"; when empty, the translated default info text is
     * shown instead.
     */
    private String mReturnData = "";
    /**
     * True when the screen is reached before sign-in. It selects PasswordForgotLoader over
     * PasswordResetLoader and makes finish() open login instead of closing the activity.
     */
    private boolean mPreLoginState = false;
    /**
     * Optional token from the arguments that prefills the token field, so the user need not type
     * it.
     */
    private String mDebugResetToken = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_password_update, container, false);
        mRootView.findViewById(R.id.password_reset_resend_token).setOnClickListener(this);
        mRootView.findViewById(R.id.password_reset_button_reset).setOnClickListener(this);
        mRootView.findViewById(R.id.password_reset_button_cancel).setOnClickListener(this);
        mInfoText = mRootView.findViewById(R.id.password_reset_info_text);
        mUsernameText = mRootView.findViewById(R.id.password_reset_username_text);
        mResetTokenEditText = mRootView.findViewById(R.id.reset_token);
        mNewPasswordEditText = mRootView.findViewById(R.id.password_reset_new_password);
        mConfirmPasswordEditText = mRootView.findViewById(R.id.password_reset_confirm_password);
        mLoadingIndicator = mRootView.findViewById(R.id.password_reset_loading_indicator);
        // Hints, title and button labels come from TranslationUtils, not from layout strings, so
        // they follow the library's translations.
        mResetTokenEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_token));
        mNewPasswordEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_new_password));
        mConfirmPasswordEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_confirm_password));
        TextView titleText = mRootView.findViewById(R.id.password_reset_title_text);
        titleText.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_title_text));
        ((Button) mRootView.findViewById(R.id.password_reset_button_reset)).setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_reset));
        ((Button) mRootView.findViewById(R.id.password_reset_button_cancel)).setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel));
        String resend = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_resend_token_title_text);
        TextView resendTokenText = mRootView.findViewById(R.id.password_reset_resend_token);
        // OR-ing the underline flag into the existing paint flags keeps any flags the layout
        // already set.
        resendTokenText.setPaintFlags(resendTokenText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resendTokenText.setText(resend);
        // Hides the resend link when no translation exists, so an empty clickable view is never
        // shown.
        if (!TextUtils.isEmpty(resend))
            resendTokenText.setVisibility(View.VISIBLE);
        else
            resendTokenText.setVisibility(View.GONE);

        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Shows the in-layout title only when an action bar exists but is hidden. With no
            // action bar, or a visible one, the visibility stays as inflated.
            if (actionBar != null && !actionBar.isShowing())
                titleText.setVisibility(View.VISIBLE);
        }
        if (getArguments() != null) {
            // Every argument has a default, so a missing bundle or key leaves the initial empty or
            // false values.
            mReturnData = getArguments().getString("data", "");
            mDebugResetToken = getArguments().getString("debug_reset_token", "");
            mPreLoginState = getArguments().getBoolean("preLoginState", false);
            if (!TextUtils.isEmpty(mDebugResetToken))
                mResetTokenEditText.setText(mDebugResetToken);
        }
        if (!TextUtils.isEmpty(mReturnData))
            mInfoText.setText(mReturnData);
        else
            mInfoText.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_info_text));
        String username = LoginData.getInstance(MainApplication.getContext()).getUserName();
        // The translated template gets the user name through String.format. A null name is
        // rendered as the text "null".
        String formattedString = String.format(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_username), username);
        mUsernameText.setText(formattedString);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.password_reset_resend_token) {
            // The resend request starts only after the user confirms the dialog; dismissing it
            // does nothing.
            ErrorUtil.showAlertDialog(getActivity(), false, com.evvitix.ixonosottlibrary.R.string.reset_password_resend_token_dialog_title, com.evvitix.ixonosottlibrary.R.string.reset_password_resend_token_message_text, com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_send, com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel, new ErrorUtil.OnDialogListener() {
                @Override
                public void onAccepted() {
                    // restartLoader discards any earlier loader with id 22, so each confirmation
                    // sends a fresh request. The separate id keeps it from replacing the update
                    // loader, id 23.
                    getLoaderManager().restartLoader(22, null, mPasswordForgotResetCallback);
                }

                @Override
                public void onDismissed() {
                }
            });
        } else if (id == R.id.password_reset_button_reset) {
            String resetToken = mResetTokenEditText.getText().toString();
            String newPassword = mNewPasswordEditText.getText().toString();
            String confirmPassword = mConfirmPasswordEditText.getText().toString();
            // If any of the three fields is empty, the tap is ignored with no message. If they are
            // all filled but the passwords differ, an error is shown and no request is sent.
            if (!resetToken.isEmpty() && !newPassword.isEmpty() && !confirmPassword.isEmpty())
                if (newPassword.equals(confirmPassword))
                    getLoaderManager().restartLoader(23, null, this);
                else
                    ErrorUtil.showError(MainApplication.getContext(), com.evvitix.ixonosottlibrary.R.string.reset_password_not_equal_text);
        } else if (id == R.id.password_reset_button_cancel) {
            // Cancel takes the same exit as a completed update.
            finish();
        }
    }

    @Override
    public Loader<GenericData> onCreateLoader(int id, Bundle args) {
        // The indicator is shown when the loader is created. Only the non-success branch of
        // onLoadFinished and onLoaderReset hide it again.
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // The token and password are read at creation time, so the loader carries the field values
        // as they were when Reset was pressed.
        String resetToken = mResetTokenEditText.getText().toString();
        String newPassword = mNewPasswordEditText.getText().toString();
        String userName = LoginData.getInstance(MainApplication.getContext()).getUserName();
        return new PasswordUpdateLoader(MainApplication.getContext(), resetToken, userName, newPassword);
    }

    @Override
    public void onLoadFinished(Loader<GenericData> loader, GenericData data) {
        // Every status other than SUCCESS just hides the indicator and leaves the form as it is,
        // so the user can correct it and retry.
        switch(ErrorUtil.getResponseStatus(data)) {
            case SUCCESS:
                // A server message takes precedence over the generic translated success text.
                if (!TextUtils.isEmpty(data.getReturnData()))
                    ErrorUtil.showToast(MainApplication.getContext(), data.getReturnData());
                else
                    ErrorUtil.showToast(MainApplication.getContext(), com.evvitix.ixonosottlibrary.R.string.reset_password_success_text);
                // The indicator stays visible on success because the screen is about to close
                // through the credential callbacks.
                saveCredentials();
                break;
            default:
                mLoadingIndicator.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<GenericData> loader) {
        mLoadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Before sign-in this opens login. Otherwise it ends the host activity, if the fragment is
     * still attached.
     */
    private void finish() {
        if (mPreLoginState)
            ErrorUtil.startLoginActivity(getActivity());
        else if (getActivity() != null)
            getActivity().finish();
    }

    private void saveCredentials() {
        // Reads the password from the field again, so it must still hold the value that was just
        // sent.
        String newPassword = mNewPasswordEditText.getText().toString();
        String userName = LoginData.getInstance(MainApplication.getContext()).getUserName();
        // When the fragment is detached, nothing is stored and finish() is not called.
        if (getActivity() != null) {
            CredentialUtils.storeCredentials(getActivity(), userName, newPassword, new CredentialUtils.OnCredentialSaveListener() {
                @Override
                public void onCredentialsSaved(Credential credential) {
                    finish();
                }

                @Override
                public void onOperationFailed(ApiException e) {
                    // A cancelled save gets a fixed translated message; any other failure shows
                    // the exception's own message. Both paths still close the screen.
                    if (e.getStatusCode() != CommonStatusCodes.CANCELED)
                        ErrorUtil.showError(MainApplication.getContext(), e.getLocalizedMessage());
                    else
                        ErrorUtil.showError(MainApplication.getContext(), com.evvitix.ixonosottlibrary.R.string.smart_lock_disabled);
                    finish();
                }
            });
        }
    }

    /**
     * Callbacks for the token request, kept apart from the fragment's own callbacks because the
     * result type is PinPwdResetData, not GenericData.
     */
    private LoaderManager.LoaderCallbacks<PinPwdResetData> mPasswordForgotResetCallback = new LoaderManager.LoaderCallbacks<PinPwdResetData>() {
        @Override
        public Loader<PinPwdResetData> onCreateLoader(int id, Bundle args) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            String username = LoginData.getInstance(MainApplication.getContext()).getUserName();
            // Before sign-in the "forgot" request is used; otherwise the reset request is used.
            // Both take only the stored user name.
            if (mPreLoginState)
                return new PasswordForgotLoader(MainApplication.getContext(), username);
            else
                return new PasswordResetLoader(MainApplication.getContext(), username);
        }

        @Override
        public void onLoadFinished(Loader<PinPwdResetData> loader, PinPwdResetData data) {
            mLoadingIndicator.setVisibility(View.GONE);
            switch(ErrorUtil.getResponseStatus(data)) {
                case SUCCESS:
                    // Prefills the token field when the response carries one, and replaces the
                    // info text with any server message.
                    if (!TextUtils.isEmpty(data.getDebugResetToken()))
                        mResetTokenEditText.setText(data.getDebugResetToken());
                    if (!TextUtils.isEmpty(data.getReturnData()))
                        mInfoText.setText(data.getReturnData());
                    break;
                case TOKEN_EXPIRED:
                    // An expired session opens login only when the user was signed in. Before
                    // sign-in it is ignored, as are all other statuses.
                    if (!mPreLoginState)
                        ErrorUtil.startLoginActivity(getActivity());
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<PinPwdResetData> loader) {

        }
    };
}
