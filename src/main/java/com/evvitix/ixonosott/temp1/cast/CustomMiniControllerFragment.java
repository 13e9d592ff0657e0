/*
 * Extends the Cast mini controller so its second and third button slots are driven by
 * CustomUIController, as in the expanded controller, switching between item skipping for live
 * media and 30-second seeking otherwise.
 */
package com.evvitix.ixonosott.temp1.cast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

public class CustomMiniControllerFragment extends MiniControllerFragment {
    public static final String TAG = CustomMiniControllerFragment.class.getSimpleName();
    private static final int PREV_BUTTON_INDEX = 1;
    private static final int NEXT_BUTTON_INDEX = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view must be created first, because the button image views are looked up from
        // it.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        // Indices 1 and 2 are the previous and next slots, the same values the expanded controller
        // uses.
        ImageView prevButton = getButtonImageViewAt(PREV_BUTTON_INDEX);
        ImageView nextButton = getButtonImageViewAt(NEXT_BUTTON_INDEX);

        getUIMediaController().bindViewToUIController(prevButton, new CustomUIController(requireContext(),
            prevButton, CustomUIController.ButtonType.PREV));
        getUIMediaController().bindViewToUIController(nextButton, new CustomUIController(requireContext(),
            nextButton, CustomUIController.ButtonType.NEXT));

        return fragmentView;
    }

}
