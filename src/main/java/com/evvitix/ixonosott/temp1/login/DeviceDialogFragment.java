/*
 * Shows a confirmation dialog that cannot be canceled, for adding, swapping or freeing a device,
 * with an optional PIN field, and reports the button pressed to a registered listener. onCreate
 * copies the query type, PIN requirement and title and body texts from the fragment arguments into
 * fields. onCreateDialog then builds the view from those fields and picks translated button labels
 * by query type. The listener is held only in a field and is not restored when the fragment is
 * recreated, so clicks are ignored until setListener is called again.
 */
package com.evvitix.ixonosott.temp1.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class DeviceDialogFragment extends DialogFragment {
    /**
     * Argument keys read in onCreate; callers put the QueryType as a Serializable, the PIN flag as
     * a boolean and both texts as strings.
     */
    public static final String TAG = DeviceDialogFragment.class.getSimpleName();
    public static final String TYPE = "type";
    public static final String REQUIRE_PIN = "requirePin";
    public static final String TITLE_TEXT = "titleText";
    public static final String BODY_TEXT = "bodyText";

    /**
     * Defaults used when a key is absent: an add-device query with no PIN and empty texts, which
     * hides the title and body views.
     */
    private QueryType mQueryType = QueryType.ADD_DEVICE;
    private boolean mRequirePin = false;
    private String mTitleText = "";
    private String mBodyText = "";
    private OnPinQueryDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked with containsKey, so a missing entry leaves the field default in
        // place rather than overwriting it.
        if (getArguments() != null) {
            if (getArguments().containsKey(TYPE)) {
                // The value under TYPE must be a QueryType, or this cast throws
                // ClassCastException.
                mQueryType = (QueryType)getArguments().getSerializable(TYPE);
            }
            if (getArguments().containsKey(REQUIRE_PIN)) {
                mRequirePin = getArguments().getBoolean(REQUIRE_PIN, false);
            }
            if (getArguments().containsKey(TITLE_TEXT)) {
                mTitleText = getArguments().getString(TITLE_TEXT, "");
            }
            if (getArguments().containsKey(BODY_TEXT)) {
                mBodyText = getArguments().getString(BODY_TEXT, "");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Prevent the dialog from being canceled with the back button
        setCancelable(false);

        // Build, set and populate the layout of the dialog
        View pinDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_pin_query, null);

        final TextView titleText = pinDialog.findViewById(R.id.pin_query_title);
        final TextView bodyText = pinDialog.findViewById(R.id.pin_query_body);
        final EditText pinEditText = pinDialog.findViewById(R.id.pin_query_pin_entry);

        titleText.setText(mTitleText);
        // An empty text hides its view with GONE, so a dialog with no title leaves no blank space
        // above the body.
        titleText.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);
        bodyText.setText(mBodyText);
        bodyText.setVisibility(TextUtils.isEmpty(mBodyText) ? View.GONE : View.VISIBLE);

        // The hint is set even when the PIN field is hidden, so it is ready if the same layout is
        // shown with a PIN.
        pinEditText.setVisibility(mRequirePin ? View.VISIBLE : View.GONE);
        String hintText = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.login_placeholder_text_pin);
        pinEditText.setHint(hintText);

        // Labels depend on the query type; for example, SWAP_DEVICE gives swap_button_ok and
        // swap_button_cancel.
        String positiveButtonText = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(getPositiveButtonTextResId());
        String negativeButtonText = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(getNegativeButtonTextResId());

        AlertDialog dialog = builder.setView(pinDialog)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With a PIN required, the typed text is passed on as entered, possibly
                        // empty, with no check here; otherwise the no-argument overload is called.
                        if (mListener != null) {
                            if (mRequirePin) {
                                mListener.onDialogAccepted(pinEditText.getText().toString());
                            } else {
                                mListener.onDialogAccepted();
                            }
                        }
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    // Since the dialog is not cancelable, this button is the only way for the user
                    // to decline, so onDialogDismissed marks every refusal.
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            mListener.onDialogDismissed();
                        }
                    }
                }).create();

        // Show the software keyboard only when a PIN has to be entered.
        dialog.getWindow().setSoftInputMode(mRequirePin ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * The initial value is what is returned if no case matches; a null query type, as from a null
     * stored under TYPE, makes the switch throw NullPointerException.
     */
    private @StringRes int getPositiveButtonTextResId() {
        @StringRes int resId = com.evvitix.ixonosottlibrary.R.string.add_button_ok;
        switch (mQueryType) {
            case ADD_DEVICE:
                resId = com.evvitix.ixonosottlibrary.R.string.add_button_ok;
                break;
            case SWAP_DEVICE:
                resId = com.evvitix.ixonosottlibrary.R.string.swap_button_ok;
                break;
            case FREE_DEVICE:
                resId = com.evvitix.ixonosottlibrary.R.string.device_free_button_ok;
                break;
        }
        return resId;
    }

    /**
     * Mirrors getPositiveButtonTextResId, with the cancel label for each query type.
     */
    private @StringRes int getNegativeButtonTextResId() {
        @StringRes int resId = com.evvitix.ixonosottlibrary.R.string.add_button_cancel;
        switch (mQueryType) {
            case ADD_DEVICE:
                resId = com.evvitix.ixonosottlibrary.R.string.add_button_cancel;
                break;
            case SWAP_DEVICE:
                resId = com.evvitix.ixonosottlibrary.R.string.swap_button_cancel;
                break;
            case FREE_DEVICE:
                resId = com.evvitix.ixonosottlibrary.R.string.device_free_button_cancel;
                break;
        }
        return resId;
    }

    /**
     * Add a PIN query dialog listener to receive call backs.
     *
     * @param listener is the listener being added.
     */
    public void setListener(OnPinQueryDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Exactly one callback fires per button press: a PIN-aware accept when requirePin was set, the
     * plain accept otherwise, or onDialogDismissed for the negative button.
     */
    public interface OnPinQueryDialogListener {
        void onDialogAccepted();

        void onDialogAccepted(String pin);

        void onDialogDismissed();
    }

    /**
     * Passed under TYPE to select the button labels; it has no other effect on the dialog.
     */
    public enum QueryType {ADD_DEVICE, SWAP_DEVICE, FREE_DEVICE}
}
