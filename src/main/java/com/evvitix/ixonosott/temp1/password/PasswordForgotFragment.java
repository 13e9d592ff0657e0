/*
 * Collects a username and asks the server to reset its password. Send opens a confirmation dialog
 * through ErrorUtil. On acceptance with a non-empty username it restarts loader 24, whose
 * PasswordForgotLoader runs the forgot-password REST call off the main thread. The progress bar is
 * shown when the loader is created and hidden when it finishes or resets. A SUCCESS status stores
 * the username in LoginData and opens PasswordUpdateActivity with the returned data. Cancel closes
 * the host activity with RESULT_CANCELED.
 */
package com.evvitix.ixonosott.temp1.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * The fragment is both the button click listener and the loader callback, so the views and the
 * request share its fields.
 */
public class PasswordForgotFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<PinPwdResetData> {
    public static final String TAG = PasswordForgotFragment.class.getSimpleName();
    private View mRootView;
    private EditText mUsernameEditText;
    private ProgressBar mLoadingIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_password_forgot, container, false);
        mRootView.findViewById(R.id.password_reset_send_button_send).setOnClickListener(this);
        mRootView.findViewById(R.id.password_reset_send_button_cancel).setOnClickListener(this);
        mUsernameEditText = (EditText) mRootView.findViewById(R.id.reset_send_username_text);
        mLoadingIndicator = (ProgressBar) mRootView.findViewById(R.id.password_reset_send_loading_indicator);
        // The hint and the labels below come from TranslationUtils lookups of library string ids,
        // which replace any text the layout defines.
        mUsernameEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.username));

        TextView titleTextView = (TextView) mRootView.findViewById(R.id.password_reset_send_title_text);
        titleTextView.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_title_text));
        ((TextView) mRootView.findViewById(R.id.password_reset_send_info_text)).setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_password_send_info_text));
        ((TextView) mRootView.findViewById(R.id.password_reset_send_button_send)).setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_send));
        ((TextView) mRootView.findViewById(R.id.password_reset_send_button_cancel)).setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel));
        // The in-layout title is made visible only when the host has an action bar that is hidden;
        // otherwise its visibility stays as the layout sets it.
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null && !actionBar.isShowing()) {
                titleTextView.setVisibility(View.VISIBLE);
            }
        }
        if (getArguments() != null) {
            // A missing "username" argument falls back to an empty string, so the field is filled
            // only when the caller passed one.
            String username = getArguments().getString("username", "");
            mUsernameEditText.setText(username);
        }
        return mRootView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.password_reset_send_button_send) {
            // The username is read when Send is tapped and is used only for the empty check;
            // onCreateLoader reads the field again when the request starts.
            final String username = mUsernameEditText.getText().toString();
            // The dialog takes a title, a message and two button-label string ids from the
            // library, plus a listener; dismissing it does nothing.
            ErrorUtil.showAlertDialog(getActivity(),
                    false,
                    com.evvitix.ixonosottlibrary.R.string.reset_password_title_text,
                    com.evvitix.ixonosottlibrary.R.string.reset_password_message_text,
                    com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_reset,
                    com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel,
                    new ErrorUtil.OnDialogListener() {
                        @Override
                        public void onAccepted() {
                            // An empty username closes the dialog without sending a request or
                            // showing any message.
                            if (!username.isEmpty()) {
                                // restartLoader drops any earlier loader with id 24. Without it,
                                // the loader's cached result would be delivered again instead of a
                                // fresh request being sent on each confirmation.
                                getLoaderManager().restartLoader(24, null, PasswordForgotFragment.this);
                            }
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
        } else if (viewId == R.id.password_reset_send_button_cancel) {
            finish(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public Loader<PinPwdResetData> onCreateLoader(int id, Bundle args) {
        // Runs on each restart, so the progress bar appears exactly when a new request begins.
        mLoadingIndicator.setVisibility(View.VISIBLE);
        String username = mUsernameEditText.getText().toString();
        return new PasswordForgotLoader(MainApplication.getContext(), username);
    }

    @Override
    public void onLoadFinished(Loader<PinPwdResetData> loader, PinPwdResetData data) {
        mLoadingIndicator.setVisibility(View.GONE);
        // Only SUCCESS is handled; any other status just leaves the progress bar hidden and the
        // user on this screen.
        switch (ErrorUtil.getResponseStatus(data)) {
            case SUCCESS:
                String username = mUsernameEditText.getText().toString();
                // The username saved here is the current field text, which may differ from the
                // text checked when Send was tapped.
                LoginData.getInstance(MainApplication.getContext()).setUserName(username);
                Intent intent = new Intent(MainApplication.getContext(), PasswordUpdateActivity.class);
                // This intent is built fresh, so no SettingData title is forwarded and
                // PasswordUpdateActivity keeps its default title.
                intent.putExtra("data", data.getReturnData());
                intent.putExtra("debug_reset_token", data.getDebugResetToken());
                // Setting this flag to true makes PasswordUpdateActivity send the user to the
                // login screen, instead of just finishing, on up navigation or after saving
                // credentials.
                intent.putExtra(PasswordUpdateActivity.PRE_LOGIN_STATE, true);
                // This fragment's activity is not finished, so it stays beneath the update screen.
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<PinPwdResetData> loader) {
        // Hides the indicator if the loader is discarded before delivering, for example when the
        // host is destroyed.
        mLoadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the fragment is detached, because there is then no activity to set a
     * result on.
     */
    private void finish(int resultCode) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }
}
