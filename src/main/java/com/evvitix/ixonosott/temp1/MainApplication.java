package com.evvitix.ixonosott.temp1;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.HttpUtils;
import com.evvitix.ixonosottlibrary.utils.LocationUtils;
import com.evvitix.ixonosottlibrary.utils.LogUtils;
import com.evvitix.ixonosottlibrary.utils.QueryBuilder;
import com.evvitix.ixonosottlibrary.utils.UrlBuilder;
import com.scottyab.rootbeer.RootBeer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Main application class for initializing application specific values.
 *
 */
public class MainApplication extends Application {
    /**
     * Activity log tag.
     */
    public static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Application context.
     */
    private static Context sContext;

    /**
     * Root checker
     */
    private static RootBeer sRootBeer;

    /**
     * Maximum time for transitioning from one activity to another.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * {@link Timer} to detect transitions from one activity to another.
     */
    private static Timer sActivityTransitionTimer;

    /**
     * {@link TimerTask} to set {@link #sWasInBackground} to <code>true</code> after given amount of time.
     */
    private static TimerTask sActivityTransitionTimerTask;

    /**
     * If the app goes to background this is left <code>true</code>.
     */
    private static boolean sWasInBackground = true;

    /**
     * Used to allow disable root check from xml.
     */
    private static boolean sRootCheckEnabled = true;

    /**
     * Application main method.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so the static helpers below can reach a context; getContext returns
        // null and every helper fails until this has run.
        sContext = getApplicationContext();
        // isRooted dereferences this without a null check, and sRootCheckEnabled starts as true,
        // so root checks must not run before onCreate.
        sRootBeer = new RootBeer(sContext);

        HttpUtils.createHttpCache(sContext, 10);

        // set application id
        QueryBuilder.setAppId(BuildConfig.APPLICATION_ID);
        // set version name
        QueryBuilder.setVersionName(BuildConfig.VERSION_NAME);

        // set authority from resources
        QueryBuilder.setupAuthority(sContext, R.string.app_authority);
        // set app id, id of "local" resource from config file is converted to actual id number
        QueryBuilder.setupAppIdentifier(sContext, R.string.app_identifier);
        // set pin pwd reset sms debug key, id of "local" resource from config file is converted to actual id number
        QueryBuilder.setupPinPwdResetSmsDebugKey(sContext, R.string.pin_pwd_reset_sms_debug_key);

        // set web portal address, id of "local" string resource from config file is converted to actual string
        UrlBuilder.setWebPortalUrl(sContext, R.string.web_portal_url);

        // set whether root check is enabled or not
        sRootCheckEnabled = getResources().getBoolean(R.bool.root_check_enabled);
    }

    /**
     * Returns application context.
     *
     * @return context object
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Returns the current version name. If the information is not available, returns an empty string.
     *
     * @return version name string
     */
    public static String getVersionName() {
        try {
            // On a lookup failure the caller gets an empty string instead of an exception, so
            // callers must accept "".
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "", e);
            return "";
        }
    }


    /**
     * Starts timer to detect whether the app goes in background. If the timer ends, the application is in background and
     * services are shutdown until {@link #stopActivityTransitionTimer()} is called.
     */
    public static synchronized void startActivityTransitionTimer() {
        // A timer is only created when none is pending, so repeated calls do not push back the
        // 2000 ms deadline set by the first call.
        if (sActivityTransitionTimer == null) {
            sActivityTransitionTimer = new Timer();
            sActivityTransitionTimerTask = new TimerTask() {
                public void run() {
                    synchronized (MainApplication.class) {
                        if (sActivityTransitionTimerTask != this) {
                            return;
                        }
                        // stop background check services
                        if (!sWasInBackground) {
                            // Runs on the Timer's own thread, not the main thread.
                            stopBackgroundServices();
                        }
                        sWasInBackground = true;
                    }
                }
            };

            sActivityTransitionTimer.schedule(sActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
        }
    }

    /**
     * Stops timer which is detecting whether app goes in background.
     */
    public static synchronized void stopActivityTransitionTimer() {
        if (sActivityTransitionTimer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here and
            // startActivityTransitionTimer builds a new one.
            sActivityTransitionTimer.cancel();
            sActivityTransitionTimer = null;
            sActivityTransitionTimerTask.cancel();
            sActivityTransitionTimerTask = null;
        }

        // start services again
        if (sWasInBackground) {
            startBackgroundServices();
        }

        sWasInBackground = false;
    }

    /**
     * Starts background services, e.g. location updates and {@link UpdateService}.
     */
    public static void startBackgroundServices() {
        LocationUtils.getInstance(sContext).startLocationUpdates();

        // start update service
        Intent updateServiceIntent = new Intent(sContext, UpdateService.class);
        // Feature flags are read again on every start, so the service gets the current value each
        // time.
        updateServiceIntent.putExtra("INTENT_EXTRA_FEATURE_FLAGS", DrawerActivity.getFeatureFlags(MainApplication.getContext()));
        sContext.startService(updateServiceIntent);
    }

    /**
     * Stops background services, e.g. {@link UpdateService}.
     */
    public static void stopBackgroundServices() {
        LocationUtils.getInstance(sContext).stopLocationUpdates();

        // stop update service
        Intent updateServiceIntent = new Intent(sContext, UpdateService.class);
        sContext.stopService(updateServiceIntent);
    }

    /**
     * Checks whether application is rooted.
     *
     * @return true if device is rooted, otherwise false
     */
    public static boolean isRooted() {
        // When root checking is turned off in resources, RootBeer is not consulted at all.
        return sRootCheckEnabled && sRootBeer.isRootedWithoutBusyBoxCheck();
    }
}
