/*
 * Shows the PIN update screen and sends two kinds of server request through loaders. onCreateView
 * fills every label from TranslationUtils and pre-fills the info text and reset token from the
 * "data" and "debug_reset_token" arguments. The resend link asks for confirmation, then runs
 * loader 25 through mPinResetCallback, which creates a PinResetLoader and writes any returned
 * token and message back into the form. The reset button checks the three fields, then runs loader
 * 26 with the fragment itself as callback. That path creates a PinUpdateLoader from the current
 * field values and, on success, shows a toast and finishes the activity. On both paths a
 * TOKEN_EXPIRED status opens the login screen.
 */
package com.evvitix.ixonosott.temp1.pin;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

/**
 * This class is fragment for updating PIN.
 */

public class PinUpdateFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<PinPwdResetData> {
    public static final String TAG = PinUpdateFragment.class.getSimpleName();

    private View mRootView;
    private TextView mInfoText;
    private TextView mUsernameText;
    private EditText mResetTokenEditText;
    private EditText mNewPinEditText;
    private EditText mConfirmPinEditText;
    private ProgressBar mLoadingIndicator;
    /**
     * Both start as "" so that, when no arguments arrive, the isEmpty checks in onCreateView fall
     * back to the translated default info text and leave the token field blank.
     */
    private String mReturnData = "";
    private String mDebugResetToken = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_pin_update, container, false);

        // All three clickable views share this fragment as listener, and onClick tells them apart
        // by view id.
        mRootView.findViewById(R.id.pin_reset_resend_token).setOnClickListener(this);
        mRootView.findViewById(R.id.pin_reset_button_reset).setOnClickListener(this);
        mRootView.findViewById(R.id.pin_reset_button_cancel).setOnClickListener(this);

        mInfoText = mRootView.findViewById(R.id.pin_reset_info_text);
        mUsernameText = mRootView.findViewById(R.id.pin_reset_username_text);
        mResetTokenEditText = mRootView.findViewById(R.id.pin_reset_token_text);
        mNewPinEditText = mRootView.findViewById(R.id.pin_reset_new_pin);
        mConfirmPinEditText = mRootView.findViewById(R.id.pin_reset_confirm_pin);
        mLoadingIndicator = mRootView.findViewById(R.id.pin_reset_loading_indicator);

        mResetTokenEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_reset_token_text));
        mNewPinEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_new_pin_text));
        mConfirmPinEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_confirm_pin_text));

        TextView title = mRootView.findViewById(R.id.pin_reset_title_text);
        title.setText(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_title_text));

        Button resetButton = mRootView.findViewById(R.id.pin_reset_button_reset);
        resetButton.setText(TranslationUtils
                .getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_reset));
        Button cancelButton = mRootView.findViewById(R.id.pin_reset_button_cancel);
        cancelButton.setText(TranslationUtils
                .getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel));

        String resendTokenText =
                TranslationUtils.getInstance(MainApplication.getContext())
                        .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_resend_token_title_text);
        TextView textView =
                mRootView.findViewById(R.id.pin_reset_resend_token);
        // The underline flag is OR-ed in so the text view's existing paint flags are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setText(resendTokenText);
        // An empty translation hides the resend link entirely, so no blank tappable area is left
        // on screen.
        if (!TextUtils.isEmpty(resendTokenText)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // if action bar is not visible then make title(page name) visible
        if (getActivity() != null) {
            // The cast assumes the host activity is an AppCompatActivity; the in-layout title is
            // shown only when an action bar exists but is hidden.
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null && !supportActionBar.isShowing()) {
                title.setVisibility(View.VISIBLE);
            }
        }
        if (getArguments() != null) {
            // A missing key yields "" through the default value, so the isEmpty checks below treat
            // it like no argument.
            mReturnData = getArguments().getString("data", "");
            mDebugResetToken = getArguments().getString("debug_reset_token", "");

            if (!TextUtils.isEmpty(mDebugResetToken)) {
                mResetTokenEditText.setText(mDebugResetToken);
            }
        }
        if (!TextUtils.isEmpty(mReturnData)) {
            mInfoText.setText(mReturnData);
        } else {
            mInfoText.setText(TranslationUtils.getInstance(MainApplication.getContext())
                    .getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_info_text));
        }
        // The user name is formatted into the translated template; for example a template "User:
        // %s" and the name "viewer1" give "User: viewer1".
        Object[] infoParams = {
                LoginData.getInstance(MainApplication.getContext()).getUserName()};
        String username = TranslationUtils.getInstance(MainApplication.getContext()).
                getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_username);
        username = String.format(username, infoParams);
        mUsernameText.setText(username);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pin_reset_resend_token) {
            ErrorUtil.showAlertDialog(getActivity(),
                    false,
                    com.evvitix.ixonosottlibrary.R.string.reset_pin_resend_token_dialog_title,
                    com.evvitix.ixonosottlibrary.R.string.reset_pin_resend_token_message_text,
                    com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_send,
                    com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel,
                    new ErrorUtil.OnDialogListener() {
                        @Override
                        public void onAccepted() {
                            // restartLoader drops any earlier loader with id 25, so each accepted
                            // dialog sends a fresh resend request instead of reusing a cached
                            // result.
                            getLoaderManager().restartLoader(25, null,
                                    mPinResetCallback);
                        }

                        @Override
                        public void onDismissed() {
                        }
                    });
        } else if (id == R.id.pin_reset_button_reset) {
            String resetToken = mResetTokenEditText.getText().toString();
            String newPin = mNewPinEditText.getText().toString();
            String confirmPin = mConfirmPinEditText.getText().toString();

            // If any field is empty the click does nothing and shows no message; only mismatching
            // PINs produce an error.
            if (!resetToken.isEmpty() && !newPin.isEmpty() && !confirmPin.isEmpty()) {
                if (newPin.equals(confirmPin)) {
                    // Passing this makes the fragment's own onCreateLoader build the loader, which
                    // reads the token and new PIN from the fields at that moment.
                    getLoaderManager().restartLoader(26,
                            null, this);
                } else {
                    ErrorUtil.showError(MainApplication.getContext(),
                            com.evvitix.ixonosottlibrary.R.string.reset_pin_not_equal_text);
                }
            }
        } else if (id == R.id.pin_reset_button_cancel) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Separate callbacks object for the resend-token request, so its results never reach the PIN
     * update handling below.
     */
    private LoaderManager.LoaderCallbacks<PinPwdResetData> mPinResetCallback
            = new LoaderManager.LoaderCallbacks<PinPwdResetData>() {
        @NonNull
        @Override
        public Loader<PinPwdResetData> onCreateLoader(int id, @Nullable Bundle args) {
            // The spinner is shown when the loader is created and hidden again in onLoadFinished.
            mLoadingIndicator.setVisibility(View.VISIBLE);
            return new PinResetLoader(MainApplication.getContext());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<PinPwdResetData> loader,
                                   PinPwdResetData data) {
            mLoadingIndicator.setVisibility(View.GONE);
            switch (ErrorUtil.getResponseStatus(data)) {
                case SUCCESS: {
                    // A token returned by the server is written into the token field, in the same
                    // way as the debug_reset_token argument in onCreateView.
                    if (!TextUtils.isEmpty(data.getDebugResetToken())) {
                        mResetTokenEditText.setText(data.getDebugResetToken());
                    }
                    if (!TextUtils.isEmpty(data.getReturnData())) {
                        mInfoText.setText(data.getReturnData());
                    }
                    break;
                }

                case TOKEN_EXPIRED: {
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
                }

                default: // Error. Do nothing.
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<PinPwdResetData> loader) {

        }
    };

    /**
     * Builds the loader for id 26; the values are copied into the loader here, so later edits to
     * the fields do not affect a request already in progress.
     */
    @NonNull
    @Override
    public Loader<PinPwdResetData> onCreateLoader(int id, @Nullable Bundle args) {
        mLoadingIndicator.setVisibility(View.VISIBLE);

        String resetToken = mResetTokenEditText.getText().toString();
        String newPin = mNewPinEditText.getText().toString();

        return new PinUpdateLoader(MainApplication.getContext(), resetToken, newPin);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<PinPwdResetData> loader,
                               PinPwdResetData data) {
        mLoadingIndicator.setVisibility(View.GONE);
        switch (ErrorUtil.getResponseStatus(data)) {
            // A server message takes priority over the default success text; in both cases the
            // activity is then finished, provided it is still attached.
            case SUCCESS: {
                if (!TextUtils.isEmpty(data.getReturnData())) {
                    ErrorUtil.showToast(MainApplication.getContext(), data.getReturnData());
                } else {
                    ErrorUtil.showToast(MainApplication.getContext(),
                            com.evvitix.ixonosottlibrary.R.string.reset_pin_success_text);
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }

            case TOKEN_EXPIRED: {
                ErrorUtil.startLoginActivity(getActivity());
                break;
            }

            default: // Error. Do nothing.
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<PinPwdResetData> loader) {
        // Hides the spinner so it does not stay visible when a running loader is reset.
        mLoadingIndicator.setVisibility(View.GONE);
    }
}
