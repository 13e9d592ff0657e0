/*
 * Collects an authentication code typed by the user and returns it to the hosting activity, which
 * then finishes. The submit button and the keyboard Done action both put the typed text into the
 * "queryResult" string extra with RESULT_OK. The close button finishes with RESULT_CANCELED and no
 * extra. onCreateView builds the view with translated labels and registers this fragment as both
 * the click and the editor-action listener, so the two submit paths work the same way.
 */
package com.evvitix.ixonosott.temp1.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class AuthCodeQueryFragment extends Fragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Log tag
     */
    public static final String TAG = "AuthCodeQueryFragment";

    /**
     *  {@link View} of this fragment
     */
    private View mRootView;

    /**
     * {@link EditText} where the authentication code is entered
     */
    private EditText mEditText;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_auth_code_query, container, false);
        ((TextView) mRootView.findViewById(R.id.auth_code_title_text)).setText(
                TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.enter_authentication_code));
        ((Button) mRootView.findViewById(R.id.auth_code_submit_button)).setText(
                TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.authentication_button_text));

        // The same dimension pads the left, right and bottom of the field, and the top gets no
        // padding.
        int edittextMargin = getResources().getDimensionPixelSize(R.dimen.edit_text_margin);
        mEditText = ((EditText) mRootView.findViewById(R.id.auth_code_edit_text));
        mEditText.setHint(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.authentication_code_hint));
        mEditText.setPadding(edittextMargin, 0, edittextMargin, edittextMargin);
        mEditText.setOnEditorActionListener(this);
        mRootView.findViewById(R.id.auth_code_close_button).setOnClickListener(this);
        mRootView.findViewById(R.id.auth_code_submit_button).setOnClickListener(this);
        // Show the soft keyboard when the fragment is opened
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return mRootView;
    }


    @Override
    public void onClick(final View v) {
        // A single handler serves both buttons and tells them apart by view id, so any other id
        // does nothing.
        int viewId = v.getId();
        if (viewId == R.id.auth_code_close_button) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (viewId == R.id.auth_code_submit_button) {
            Intent intent = new Intent();
            // The text is sent exactly as typed and is not checked here, so an empty field returns
            // an empty string.
            intent.putExtra("queryResult", mEditText.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }


    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only the Done action submits, mirroring the submit button; any other action returns
        // false so the framework's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Intent intent = new Intent();
            intent.putExtra("queryResult", mEditText.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            // Returning true marks the Done action as handled.
            return true;
        }
        return false;
    }
}
