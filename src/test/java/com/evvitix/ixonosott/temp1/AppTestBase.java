package com.evvitix.ixonosott.temp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.evvitix.ixonosott.temp1.login.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Runs the app on Robolectric against the stand-in server (stubs/server), started once per JVM
 * and reset to its seed before each test. The emulated device has the location permission granted
 * and an ANDROID_ID, as a real device has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /**
     * Runs the main looper, in steps of 50 ms of its clock, while loaders work on background
     * threads against the server, until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    protected Intent waitForStarted(Class<? extends Activity> activity) {
        ShadowApplication shadow = shadowOf(app);
        Intent[] started = new Intent[1];
        waitFor(activity.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Starts an activity as the system does for the intent (created, started, resumed, visible). */
    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    protected static void tap(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(viewId));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in on the login screen as a user does and returns the intent of the main screen it opens.
     */
    protected Intent signIn(String username, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        waitFor("the login form", () -> login.findViewById(R.id.login_name) != null);
        type(login, R.id.login_name, username);
        type(login, R.id.login_password, password);
        tap(login, R.id.login_button);
        Intent main = waitForStarted(TvGuideActivity.class);
        assertEquals(username, com.evvitix.ixonosottlibrary.data.shared.LoginData.getInstance(app).getUserName());
        return main;
    }
}
