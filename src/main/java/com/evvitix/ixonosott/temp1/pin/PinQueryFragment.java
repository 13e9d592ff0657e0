/*
 * Shows a ten-digit keypad and four indicator boxes, collects a four-digit PIN and checks it
 * against the PIN held in LoginData. The result is returned to the hosting activity as the boolean
 * "queryResult" extra with RESULT_OK, and the activity then finishes. The close button finishes
 * with RESULT_CANCELED instead. onClick keeps mPinEntered and mPinEnterBoxes in step: the box at
 * index i is fully opaque once digit i has been entered and dimmed to 0.2 otherwise.
 */
package com.evvitix.ixonosott.temp1.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for querying existing Pin
 */
public class PinQueryFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag
     */
    public static final String TAG = "PinQueryFragment";

    /**
     * Root View
     */
    private View mRootView;


    /**
     * Login data
     */
    private LoginData mLoginData;

    /**
     * Length of Pin to query
     */
    private static final int PIN_LENGTH = 4;


    /**
     * List to hold pin-entered boxes
     */
    private List<View> mPinEnterBoxes = new ArrayList<>();

    /**
     * Pin entered by the user so far
     */
    private String mPinEntered = "";


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_pin_query, container, false);

        // The stored PIN is read through this instance only when the fourth digit arrives.
        mLoginData = LoginData.getInstance(MainApplication.getContext());

        // Tint delete button icon
        ImageButton deleteButton = (ImageButton) mRootView.findViewById(R.id.pin_enter_button_delete);
        ImageUtil.tintImageView(MainApplication.getContext(), deleteButton, R.color.standard_color_1);


        mRootView.findViewById(R.id.pin_enter_close_button).setOnClickListener(this);
        mRootView.findViewById(R.id.pin_enter_button_delete).setOnClickListener(this);


        ((TextView) mRootView.findViewById(R.id.pin_enter_title)).setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_enter_pin));


        // Each key's label comes from a translation, and onClick appends the label text, not a
        // fixed digit, so the entered PIN is built from whatever these labels show.
        TextView pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_1);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_1));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_2);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_2));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_3);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_3));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_4);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_4));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_5);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_5));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_6);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_6));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_7);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_7));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_8);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_8));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_9);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_9));
        pinButton.setOnClickListener(this);

        pinButton = (TextView) mRootView.findViewById(R.id.pin_enter_button_0);
        pinButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.pin_0));
        pinButton.setOnClickListener(this);

        // List order matches digit position, so index 0 is the box for the first digit.
        mPinEnterBoxes.add(mRootView.findViewById(R.id.pin_enter_box_1));
        mPinEnterBoxes.add(mRootView.findViewById(R.id.pin_enter_box_2));
        mPinEnterBoxes.add(mRootView.findViewById(R.id.pin_enter_box_3));
        mPinEnterBoxes.add(mRootView.findViewById(R.id.pin_enter_box_4));

        // Set initial alpha of enter pin boxes
        for (View box : mPinEnterBoxes) {
            // An alpha of 0.2 marks a position with no digit yet.
            box.setAlpha(0.2F);
        }

        return mRootView;
    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();

        if (viewId == R.id.pin_enter_close_button) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();

        } else if ((viewId == R.id.pin_enter_button_1) || (viewId == R.id.pin_enter_button_2) || (viewId == R.id.pin_enter_button_3) ||
                (viewId == R.id.pin_enter_button_4) || (viewId == R.id.pin_enter_button_5) || (viewId == R.id.pin_enter_button_6) ||
                (viewId == R.id.pin_enter_button_7) || (viewId == R.id.pin_enter_button_8) || (viewId == R.id.pin_enter_button_9) ||
                (viewId == R.id.pin_enter_button_0)) {

            // This is the normal path while fewer than four characters are held.
            if (mPinEntered.length() < PIN_LENGTH) {
                mPinEntered = mPinEntered.concat(((Button) v).getText().toString());
                // After "7" and then "3", the length is 2, so the box at index 1 is lit.
                mPinEnterBoxes.get(mPinEntered.length() - 1).setAlpha(1.0F);

                // The check runs as soon as the fourth digit arrives, with no confirm step.
                if (mPinEntered.length() == PIN_LENGTH) {

                    Intent intent = new Intent();
                    // The comparison is an exact string match: stored "1234" with entered "1234"
                    // gives true, and any other four digits give false.
                    if (mLoginData.getPinCode().equals(mPinEntered)) {
                        intent.putExtra("queryResult", true);
                    } else {
                        intent.putExtra("queryResult", false);
                    }
                    // RESULT_OK is used for both a match and a mismatch, so the boolean extra is
                    // what carries the outcome.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else {
                // A press that comes with four characters already held restarts entry: all boxes
                // are dimmed and the pressed key becomes the first digit.
                for (View box : mPinEnterBoxes) {
                    box.setAlpha(0.2F);
                }
                mPinEntered = ((Button) v).getText().toString();
                // With a one-character label the length is 1 here, so only the first box is lit.
                mPinEnterBoxes.get(mPinEntered.length() - 1).setAlpha(1.0F);
            }
        } else if (viewId == R.id.pin_enter_button_delete) {
            // Delete does nothing when nothing has been entered.
            if (mPinEntered.length() > 0) {
                mPinEntered = mPinEntered.substring(0, mPinEntered.length() - 1);
                // After removing a character, the new length equals the index of that character's
                // box: going from "123" to "12" gives length 2, so box 2 is dimmed.
                mPinEnterBoxes.get(mPinEntered.length()).setAlpha(0.2F);
            }
        }
    }
}
