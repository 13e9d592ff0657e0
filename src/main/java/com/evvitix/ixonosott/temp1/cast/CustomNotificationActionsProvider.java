/*
 * Supplies the four media notification buttons in a fixed order: back, play/pause, forward and
 * stop casting. For live streams back and forward become previous and next item skips, otherwise
 * 30-second rewind and fast-forward. The custom action strings defined here are matched by
 * CustomMediaIntentReceiver, which performs them through CastManager.
 */
package com.evvitix.ixonosott.temp1.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.R;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.cast.framework.media.NotificationActionsProvider;

import java.util.ArrayList;
import java.util.List;

public class CustomNotificationActionsProvider extends NotificationActionsProvider {
    public static final String TAG = CustomNotificationActionsProvider.class.getSimpleName();

    /**
     * These strings travel in the notification intents and are compared by
     * CustomMediaIntentReceiver against these same constants.
     */
    static final String FORWARD_ACTION = "FORWARD_ACTION";
    static final String REWIND_ACTION = "REWIND_ACTION";
    static final String SKIP_PREVIOUS_ACTION = "SKIP_PREVIOUS_ACTION";
    static final String SKIP_NEXT_ACTION = "SKIP_NEXT_ACTION";

    private Context mContext;

    CustomNotificationActionsProvider(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    public List<NotificationAction> getNotificationActions() {
        List<NotificationAction> actions = new ArrayList<>();
        // Needs a current cast session with a media client; the flag is re-read on every call, so
        // the buttons follow whatever media is playing.
        boolean isLiveStream = CastContext.getSharedInstance(getApplicationContext()).getSessionManager().
            getCurrentCastSession().getRemoteMediaClient().isLiveStream();

        String nextString = mContext.getResources().getString(R.string.cast_skip_next);
        String prevString = mContext.getResources().getString(R.string.cast_skip_prev);
        String rew30String = mContext.getResources().getString(R.string.cast_rewind_30);
        String ffwd30String = mContext.getResources().getString(R.string.cast_forward_30);

        // Index 0: previous-item skip for live streams, 30-second rewind otherwise; the skip icon
        // comes from the app's resources and the rewind icon from the Cast SDK's.
        actions.add(new NotificationAction.Builder()
            .setAction((isLiveStream ? SKIP_PREVIOUS_ACTION : REWIND_ACTION))
            .setIconResId((isLiveStream ? com.evvitix.ixonosott.temp1.R.drawable.cast_controller_skip_previous : R.drawable.cast_ic_notification_rewind30))
            .setContentDescription((isLiveStream ? prevString : rew30String))
            .build());

        // Index 1: built-in play/pause toggle, handled by the base receiver.
        actions.add(new NotificationAction.Builder()
            .setAction(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK)
            .build());

        // Index 2 mirrors index 0 with a next-item skip or a 30-second forward.
        actions.add(new NotificationAction.Builder()
            .setAction((isLiveStream ? SKIP_NEXT_ACTION : FORWARD_ACTION))
            .setIconResId((isLiveStream ? com.evvitix.ixonosott.temp1.R.drawable.cast_controller_skip_next : R.drawable.cast_ic_notification_forward30))
            .setContentDescription((isLiveStream ? nextString : ffwd30String))
            .build());

        // Index 3: built-in stop-casting action.
        actions.add(new NotificationAction.Builder()
            .setAction(MediaIntentReceiver.ACTION_STOP_CASTING)
            .build());

        return actions;
    }

    @Override
    public int[] getCompactViewActionIndices() {
        // The compact notification shows indices 1 and 3, play/pause and stop casting; these
        // numbers depend on the order the list above is built in.
        return new int[]{1, 3};
    }


}
