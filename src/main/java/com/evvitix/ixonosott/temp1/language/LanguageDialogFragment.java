/*
 * Shows a dialog that cannot be cancelled, listing the language codes passed in the arguments
 * under their translated names. The selected code lives in mLanguage: it starts from the
 * arguments, and a tap on a row replaces it. The positive button reports it to the listener, and
 * the negative button reports a dismissal. Rows carry their code as a view tag, so both the
 * preselection and taps go through tags. onCreate must read the arguments before onCreateDialog
 * builds the list, as the fragment lifecycle ensures.
 */
package com.evvitix.ixonosott.temp1.language;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;

public class LanguageDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = LanguageDialogFragment.class.getSimpleName();

    /**
     * Argument key for the code shown as selected; the list of codes uses the literal key
     * "languages".
     */
    public static final String SELECTED_LANGUAGE = "selectedLanguage";
    /**
     * Null when no selection argument was given. Then no row starts selected, and the positive
     * button reports null unless a row was tapped.
     */
    private String mLanguage;
    /**
     * Must be supplied under "languages": onCreateDialog loops over it without a null check.
     */
    private ArrayList<String> mLanguages;
    /**
     * Parent of the dividers and rows; kept as a field so onClick can clear every child's
     * selection.
     */
    private LinearLayout mSelectorBody;

    /**
     * Null until setListener is called; both buttons check it and do nothing without it.
     */
    private OnLanguageDialogListener mListener;

    /**
     * Set (and override) listener
     * @param listener  object that implements LanguageDialogFragment.OnLanguageDialogListener
     */
    public void setListener(OnLanguageDialogListener listener) {
        mListener = listener;
    }

    /**
     * Reads the selected language (key SELECTED_LANGUAGE) and the available languages
     * (key "languages") from the fragment arguments.
     * @param savedInstanceState  saved state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(SELECTED_LANGUAGE)) {
                mLanguage = getArguments().getString(SELECTED_LANGUAGE);
            }
            if (getArguments().containsKey("languages")) {
                mLanguages = getArguments().getStringArrayList("languages");
            }
        }
    }

    /**
     * Creates the language selection dialog
     * @param savedInstanceState  saved state of the fragment
     * @return  Dialog created
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Back presses and outside taps do not close the dialog, so only the two buttons end it.
        setCancelable(false);

        View customView = View.inflate(getContext(), R.layout.dialog_language_selector, null);

        TextView title = customView.findViewById(R.id.language_selector_title);
        title.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.language_picker_title_text));

        String positiveButtonText = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.language_picker_button_positive);
        String negativeButtonText = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.language_picker_button_negative);

        builder.setView(customView)
            .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onDialogAccepted(mLanguage);
                        }
                    }
                })
            .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onDialogDismissed();
                        }
                    }
                });

        AlertDialog languageSelectionDialog = builder.create();
        mSelectorBody = customView.findViewById(R.id.language_selector_body);

        // Codes with an empty translated name get neither a row nor a divider.
        for (int j = 0; j < mLanguages.size(); j++) {
            String languageCode = mLanguages.get(j);
            String languageName = TranslationUtils.getInstance(MainApplication.getContext()).getLanguageName(languageCode);

            if (!TextUtils.isEmpty(languageName)) {
                // Add divider before language
                View divider = View.inflate(getContext(), R.layout.language_divider, null);
                // Gives the divider a String tag, like the rows, so the cast in the preselection
                // loop holds.
                divider.findViewById(R.id.language_divider).setTag("");
                mSelectorBody.addView(divider);

                // Add language
                View languageLayout = View.inflate(getContext(), R.layout.list_item_language, null);
                TextView languageTextView = languageLayout.findViewById(R.id.language_name);
                languageTextView.setText(languageName);
                // The click handler and the code tag go on the view with id list_item_language,
                // which onClick recognises.
                languageLayout.findViewById(R.id.list_item_language).setOnClickListener(this);
                languageLayout.findViewById(R.id.list_item_language).setTag(languageCode);
                mSelectorBody.addView(languageLayout);
            }
        }
        //Add divider to the end of the selection list
        if (mSelectorBody.getChildCount() > 0) {
            View divider = View.inflate(getContext(), R.layout.language_divider, null);
            divider.findViewById(R.id.language_divider).setTag("");
            mSelectorBody.addView(divider);
        }
        // Find selected language TextView and set it selected
        for (int i = 0; i < mSelectorBody.getChildCount(); i++) {
            String tag = (String) mSelectorBody.getChildAt(i).getTag();
            if (mLanguage != null && mLanguage.equals(tag)) {
                mSelectorBody.getChildAt(i).setSelected(true);
            }
        }

        return languageSelectionDialog;
    }

    /**
     * Selects the clicked language
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Only language rows react. The new code is kept but is reported only when the positive
        // button is pressed.
        if (v.getId() == R.id.list_item_language) {
            mLanguage = (String)v.getTag();
            //Unselect all
            for (int i = 0; i < mSelectorBody.getChildCount(); i++) {
                mSelectorBody.getChildAt(i).setSelected(false);
            }
            // Select the one that was clicked
            v.setSelected(true);
        }
    }

    /**
     * Callback for the two buttons: onDialogAccepted receives the chosen code, which may be null,
     * and onDialogDismissed takes no data.
     */
    public interface OnLanguageDialogListener {
        void onDialogAccepted(String selectedLanguage);

        void onDialogDismissed();
    }
}
