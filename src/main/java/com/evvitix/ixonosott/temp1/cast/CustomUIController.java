/*
 * Drives one previous or next button in a Cast controller view, reconfiguring it on every media
 * status update. For live streams it becomes an item-skip button, enabled only when CastManager
 * reports a previous or next item; otherwise it becomes an always-enabled 30-second seek button.
 * After each update it makes the button visible and asks CastManager to refresh the notification,
 * so the notification's live or on-demand actions stay in step with these buttons.
 */
package com.evvitix.ixonosott.temp1.cast;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.evvitix.ixonosott.temp1.R;

public class CustomUIController extends UIController {
    public static final String TAG = CustomUIController.class.getSimpleName();
    private Context mContext;
    private ImageView mImageView;
    /**
     * Fixed at construction; decides which of the two branches below applies.
     */
    private ButtonType mButtonType; // Either PREV or NEXT

    CustomUIController(Context context, ImageView imageView, ButtonType buttonType) {
        super();
        this.mContext = context;
        this.mImageView = imageView;
        this.mButtonType = buttonType;
    }


    @Override
    public void onMediaStatusUpdated() {
        super.onMediaStatusUpdated();
        // The live check is made on each update, so one controller switches modes when the media
        // changes between live and on-demand.
        if(CastManager.getInstance(mContext).isLiveStream()) {
            switch (mButtonType) {
                case PREV:
                    // setOnClickListener replaces any earlier listener, so repeated status updates
                    // don't stack click handlers.
                    mImageView.setBackground(null);
                    mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cast_controller_skip_previous));
                    mImageView.setOnClickListener(v ->  CastManager.getInstance(mContext).skipPrevious());
                    // Enabled only while CastManager reports an item to go back to; the next
                    // button below uses hasNext the same way.
                    mImageView.setEnabled(CastManager.getInstance(mContext).hasPrevious());
                    break;
                case NEXT:
                    mImageView.setBackground(null);
                    mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cast_controller_skip_next));
                    mImageView.setOnClickListener(v -> CastManager.getInstance(mContext).skipNext());
                    mImageView.setEnabled(CastManager.getInstance(mContext).hasNext());
                    break;
            }
        } else {
            // On-demand media: both buttons are always enabled and call CastManager's backward and
            // forward skips, shown with the SDK's rewind-30 and forward-30 icons.
            switch (mButtonType) {
                case PREV:
                    mImageView.setEnabled(true);
                    mImageView.setBackground(null);
                    mImageView.setImageDrawable(mContext.getResources().getDrawable(com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_rewind30));
                    mImageView.setOnClickListener(v ->  CastManager.getInstance(mContext).skipBackward());
                    break;
                case NEXT:
                    mImageView.setEnabled(true);
                    mImageView.setBackground(null);
                    mImageView.setImageDrawable(mContext.getResources().getDrawable(com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_forward30));
                    mImageView.setOnClickListener(v -> CastManager.getInstance(mContext).skipForward());
                    break;
            }

        }

        // Both branches end with the button shown and the notification refreshed.
        mImageView.setVisibility(View.VISIBLE);
        // Update notification
        CastManager.getInstance(mContext).updateNotification();
    }

    public enum ButtonType {
        PREV, NEXT
    }

}
