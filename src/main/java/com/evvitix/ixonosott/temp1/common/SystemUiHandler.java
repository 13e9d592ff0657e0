/*
 * Static helpers that change the window of a given AppCompatActivity: they hide or restore the
 * system bars through decor-view visibility flags, toggle keep-screen-on, mark the window secure,
 * and switch fullscreen together with a matching orientation. No state is kept between calls, and
 * each method acts directly on the activity passed in. setFullScreen(false) calls showSystemUi
 * first, so the visibility flags are reset before the fullscreen window flag is dropped.
 */
package com.evvitix.ixonosott.temp1.common;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SystemUiHandler {

    public static String TAG = SystemUiHandler.class.getSimpleName();

    // This snippet hides the system bars.
    public static void hideSystemUi(AppCompatActivity contextActivity) {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars.


        contextActivity.getWindow().addFlags(0);
        // The four flags are ORed into one mask that replaces the whole previous visibility value,
        // so any visibility flag not listed here is cleared.
        contextActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // Hide ui until user swipe it up
    }

    // This snippet shows the system bars by removing all the system UI flags.
    public static void showSystemUi(AppCompatActivity contextActivity) {
        contextActivity.getWindow().clearFlags(0);
        // Passing 0 resets every visibility flag set by hideSystemUi in one call.
        contextActivity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    public static void setScreenOnState(AppCompatActivity contextActivity, boolean isOn){

        if (isOn){
            contextActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else contextActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    public static void setOnSystemUiListener(AppCompatActivity contextActivity, View.OnSystemUiVisibilityChangeListener listener) {
        // The decor view holds a single listener, so this replaces any listener registered before.
        contextActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(listener);
    }

    public static void setSecureWindow(AppCompatActivity contextActivity) {
        // Passing FLAG_SECURE as both value and mask turns on only that flag and leaves the other
        // window flags as they were.
        contextActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }


    public static boolean isFullScreen(AppCompatActivity contextActivity) {
        // Masking removes every other window flag, so the result is either FLAG_FULLSCREEN or 0.
        int flags = contextActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        return flags == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public static void setFullScreen(AppCompatActivity contextActivity, boolean makeFullScreen) {
        if (makeFullScreen) {
            contextActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Entering fullscreen also locks the activity to landscape.
            contextActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            showSystemUi(contextActivity);
            contextActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Portrait is forced first so the screen leaves landscape at once; the delayed post
            // then returns control to the sensor after 3000 ms.
            contextActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Return to sensor-based orientation after a delay
            new Handler().postDelayed(() -> contextActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR), 3000);
        }
    }
}
