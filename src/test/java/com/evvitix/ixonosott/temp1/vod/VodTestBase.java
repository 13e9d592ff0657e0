package com.evvitix.ixonosott.temp1.vod;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;

import java.time.Duration;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/** Helpers of the VOD tests: open on-demand from the main screen, find and tap shown texts. */
public abstract class VodTestBase extends AppTestBase {

    /** Signs in as demo and picks On demand in the main screen's drawer; returns the screen it starts. */
    protected <T extends Activity> T openOnDemand(Class<T> screen) {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        NavigationView nav = guide.findViewById(R.id.navigation_left);
        guide.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_on_demand));
        return launch(screen, waitForStarted(screen));
    }

    /** The shown TextView with exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView && view.isShown()) {
            return "|" + ((TextView) view).getText();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    protected static TextView waitForText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        try {
            waitFor("\"" + text + "\" shown", () -> findText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " among " + texts(root));
        }
        return findText(root, text);
    }

    /** Taps the shown text as a user does: the list row or clickable view that holds it. */
    protected static void tapText(Activity activity, String text) {
        View view = waitForText(activity, text);
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                break;
            }
            view = parent instanceof View ? (View) parent : null;
        }
        if (view == null) {
            fail("nothing to tap at \"" + text + "\"");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide, which Robolectric (drawing no frames) does not run. */
    protected static void frames(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Hands the result an activity set on finishing back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
