/*
 * Drives the app screen by screen. start builds the splash activity and answers its last
 * permission request by calling onRequestPermissionsResult directly, then passes each screen to
 * follow. follow polls ShadowApplication for the next started activity while runFor moves the main
 * looper on by the wall-clock time that has passed; it then builds that activity and lets it
 * settle. show prints the texts gathered by collect and writes screenshots through save, whose
 * shots counter numbers the files in the order they are taken.
 */
package com.evvitix.ixonosott.temp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.login.LoginActivity;
import com.evvitix.ixonosott.temp1.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start command (not part of the test suite): starts the stand-in server and the app at its
 * launcher, as a user does, with the main looper in real time; prints each screen it reaches with
 * its visible texts and saves it as target/screens/NN-Screen.png. With -Dapp.user and
 * -Dapp.password it signs in on the login screen and shows the screen that follows.
 *   mvn -B test -Dtest=StartApp -Dapp.user=demo -Dapp.password=demo123
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * Per test instance; save increments it before formatting, so the first screenshot is 01 and a
     * dialog shot takes the number after its screen's.
     */
    private int shots;

    @Test
    public void start() throws IOException {
        Activity screen = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The supplier never returns true, so the splash always gets the full 500 ms of real and
        // looper time.
        runFor(500, () -> false);
        show(screen);
        // Only the last request is answered, and every permission in it is reported granted, e.g.
        // two names give {GRANTED, GRANTED}.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("The app asks for " + String.join(", ", asked.requestedPermissions) + ": the user allows it.");
            int[] granted = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        screen = follow(screen);
        // An empty or unset app.user skips sign-in, so the run ends at the screen after the
        // splash.
        String user = System.getProperty("app.user", "");
        if (screen instanceof LoginActivity && !user.isEmpty()) {
            System.out.println("The user types " + user + " and a password and taps the login button.");
            type(screen, R.id.login_name, user);
            type(screen, R.id.login_password, System.getProperty("app.password", ""));
            tap(screen, R.id.login_button);
            follow(screen);
        }
    }

    /** Runs in real time until the screen starts another; launches that one and shows it once it settles. */
    private Activity follow(Activity screen) throws IOException {
        Intent[] next = new Intent[1];
        // Waits up to app.wait ms (8000 by default); Long.getLong returns the default when the
        // property is unset or not a number.
        runFor(Long.getLong("app.wait", 8000), () -> {
            Intent i;
            // Drains started intents in order; the first with a component wins, and any later
            // intents stay queued.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
                if (i.getData() != null) {
                    System.out.println("The app opens " + i.getAction() + " " + i.getDataString());
                }
            }
            return false;
        });
        // If nothing was started in time, the same screen is shown again instead of failing.
        if (next[0] != null) {
            try {
                screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                        .asSubclass(Activity.class), next[0]).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            runFor(Long.getLong("app.settle", 4000), () -> false);
        }
        show(screen);
        return screen;
    }

    /** Advances the main looper's clock along with the wall clock. */
    private static void runFor(long millis, BooleanSupplier until) {
        // Advances the looper by the measured gap since the last step, not a fixed 20 ms, so
        // delayed work fires at its real-time delay; e.g. a 23 ms sleep idles 23 ms.
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    private void show(Activity screen) throws IOException {
        StringBuilder texts = new StringBuilder();
        View root = screen.getWindow().getDecorView();
        collect(root, texts);
        String name = screen.getClass().getSimpleName();
        System.out.println("=== Screen: " + name + (screen.isFinishing() ? " (closing)" : ""));
        System.out.print(texts);
        save(root, name);
        // Only the latest dialog is examined, and only while still showing; its texts reuse the
        // cleared builder.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.setLength(0);
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("=== Dialog over " + name + ":");
            System.out.print(texts);
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== Last message: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and their whole subtrees are skipped, since isShown also requires every
        // ancestor to be visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty EditText is shown by its hint in brackets, e.g. an empty field hinted Name
            // prints [Name]; empty plain TextViews print nothing.
            boolean hint = t.getText().length() == 0 && t instanceof EditText;
            CharSequence text = hint ? t.getHint() : t.getText();
            if (text != null && text.length() > 0) {
                texts.append(hint ? "  [" + text + "]\n" : "  " + text + "\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void save(View view, String name) throws IOException {
        // A view not laid out yet has zero size and Bitmap.createBitmap would throw, so nothing is
        // saved and shots does not advance.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory; %02d pads to two digits, so the third shot is
        // 03-Name.png, and after 99 it grows to three digits.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    (screenshot " + file + ")");
    }
}
