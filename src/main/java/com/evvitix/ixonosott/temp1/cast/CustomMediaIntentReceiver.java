/*
 * Receives the custom notification actions built by CustomNotificationActionsProvider and forwards
 * each to the matching CastManager call, while the base class keeps handling the built-in actions.
 */
package com.evvitix.ixonosott.temp1.cast;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

public class CustomMediaIntentReceiver extends MediaIntentReceiver {
    /**
     * The tag is taken from the base class name, so log lines read as MediaIntentReceiver.
     */
    public static final String TAG = MediaIntentReceiver.class.getSimpleName();

    @Override
    protected void onReceiveOtherAction (Context context, String action, Intent intent) {
        super.onReceiveOtherAction(context, action, intent);

        // Action strings that match none of the four cases are ignored.
        switch (action) {
            case CustomNotificationActionsProvider.FORWARD_ACTION:
                CastManager.getInstance(context).skipForward();
                break;
            case CustomNotificationActionsProvider.REWIND_ACTION:
                CastManager.getInstance(context).skipBackward();
                break;
            case CustomNotificationActionsProvider.SKIP_PREVIOUS_ACTION:
                CastManager.getInstance(context).skipPrevious();
                break;
            case CustomNotificationActionsProvider.SKIP_NEXT_ACTION:
                CastManager.getInstance(context).skipNext();
                break;
        }
    }

}
