package com.evvitix.ixonosott.temp1.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosott.temp1.login.LoginActivity;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** The splash screen (start sequence) and where a stored token leads. */
public class SplashTest extends AppTestBase {

    @Test
    public void asksForLocationLoadsTranslationsWaitsAndOpensLoginWithoutAToken() {
        LoginData.getInstance(app).resetData();
        long started = SystemClock.uptimeMillis();
        Intent login = startApp(LoginActivity.class);
        assertTrue(SystemClock.uptimeMillis() - started >= 2000);
        assertTrue(server.requests().contains("/data/getTranslationsLogin"));
        assertTrue(login.getBooleanExtra(LoginActivity.TRANSLATIONS_LOADED, false));

        // without the login translations the login screen still follows, told of the failure
        server.failNext("/data/getTranslationsLogin");
        assertFalse(startApp(LoginActivity.class).getBooleanExtra(LoginActivity.TRANSLATIONS_LOADED, true));
    }

    @Test
    public void storedTokenOpensTheMainScreenUntilTheServerNoLongerAcceptsIt() {
        signIn("demo", "demo123");
        DrawerActivity.setEnabledFlags(Collections.emptyList());
        // the main screen is the TV guide only when the splash set the CHANNELS feature flag
        Intent main = startApp(TvGuideActivity.class);
        assertTrue(main.getBooleanExtra("init_secure_clint", false));
        assertTrue(server.requests().contains("/data/getTranslations"));

        server.reset();
        startApp(LoginActivity.class);
    }

    /** Starts the app at its launcher, grants location as the user does, and returns the next screen's intent. */
    private Intent startApp(Class<? extends Activity> next) {
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return waitForStarted(next);
    }
}
