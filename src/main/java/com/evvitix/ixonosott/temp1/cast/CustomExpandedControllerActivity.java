/*
 * Extends the Cast expanded controller screen by adding a cast button to its menu and handing its
 * previous and next button slots to CustomUIController instances. Those controllers switch the
 * slots between item skipping and 30-second seeking depending on whether the media is live.
 */
package com.evvitix.ixonosott.temp1.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.evvitix.ixonosott.temp1.R;

public class CustomExpandedControllerActivity extends ExpandedControllerActivity {
    public static final String TAG = CustomExpandedControllerActivity.class.getSimpleName();
    /**
     * Slot positions in the controller's button row that the custom controllers take over.
     */
    public static final int PREV_BUTTON_INDEX = 1;
    public static final int NEXT_BUTTON_INDEX = 2;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity, so the controllers given this context
        // don't keep the activity alive.
        mContext = getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        // Makes the menu item from the inflated menu the route picker; that item id must exist in
        // the menu resource.
        CastButtonFactory.setUpMediaRouteButton(mContext, menu, R.id.cast_menu_item);

        ImageView prevButton = getButtonImageViewAt(PREV_BUTTON_INDEX);
        ImageView nextButton = getButtonImageViewAt(NEXT_BUTTON_INDEX);

        // Binding lets the UI media controller call each CustomUIController on media status
        // changes, which is where its icon, click action and enabled state get set.
        getUIMediaController().bindViewToUIController(prevButton, new CustomUIController(mContext,
            prevButton, CustomUIController.ButtonType.PREV));
        getUIMediaController().bindViewToUIController(nextButton, new CustomUIController(mContext,
            nextButton, CustomUIController.ButtonType.NEXT));

        // Returning true keeps the menu shown.
        return true;
    }

}
