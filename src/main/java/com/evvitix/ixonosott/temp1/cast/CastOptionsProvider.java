/*
 * Builds the Cast framework configuration: a media notification that opens the custom expanded
 * controller and takes its buttons from CustomNotificationActionsProvider, media options that send
 * notification and media intents to CustomMediaIntentReceiver, and the default media receiver app
 * as the cast target. As an OptionsProvider, it is read by the Cast framework rather than called
 * by app code.
 */
package com.evvitix.ixonosott.temp1.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationActionsProvider;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationActionsProvider notificationActionsProvider = new CustomNotificationActionsProvider(context);
        // The notification's tap target and its button set both point at custom classes in this
        // package, and the custom actions those buttons carry are handled by the receiver named in
        // the media options below.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
            .setTargetActivityClassName(CustomExpandedControllerActivity.class.getName())
            .setNotificationActionsProvider(notificationActionsProvider)
            .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
            .setExpandedControllerActivityClassName(CustomExpandedControllerActivity.class.getName())
            .setMediaIntentReceiverClassName(CustomMediaIntentReceiver.class.getName())
            .setNotificationOptions(notificationOptions)
            .build();

        // Uses the default media receiver application, so no custom receiver app ID is needed.
        return new CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .setCastMediaOptions(mediaOptions)
            .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers beyond the Cast one are added.
        return null;
    }
}
