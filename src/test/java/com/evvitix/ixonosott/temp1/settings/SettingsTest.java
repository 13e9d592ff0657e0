/*
 * Opens settings through the main screen's drawer and checks the rows of the settings list and
 * what each one starts: info pages, a web link, mail, password reset, the coupled devices screen
 * and sign-out. settings() signs in, opens the screen and waits for its rows. tapRow finds a row
 * by its text and clicks it the way the list would. Server behaviour is steered per test with
 * failNext and setSessionSeconds, and the requests it saw are checked by path. Activities and
 * services started by the app are read back in order from the Robolectric shadow of the
 * application.
 */
package com.evvitix.ixonosott.temp1.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.login.DevicesActivity;
import com.evvitix.ixonosott.temp1.login.LoginActivity;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The settings list and info pages, reset password, coupled devices and log out. */
public class SettingsTest extends AppTestBase {

    /** Signs in as demo and opens settings from the drawer of the main screen. */
    private SettingsActivity settings() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ((NavigationView) guide.findViewById(R.id.navigation_left)).getMenu()
                .performIdentifierAction(R.id.menu_settings, 0);
        SettingsActivity settings = launch(SettingsActivity.class, waitForStarted(SettingsActivity.class));
        // Waits for more than one row, as the list is not finished while it holds a single entry.
        waitFor("the settings rows", () -> list(settings).getCount() > 1);
        return settings;
    }

    public static ListView list(SettingsActivity settings) {
        return settings.findViewById(R.id.settings_list);
    }

    /** Taps the list row with the given text (a row or the footer) as the user does. */
    public static void tapRow(SettingsActivity settings, String text) {
        ListView list = list(settings);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row anew from the adapter instead of taking the child views, so rows
            // that are off screen can be matched too.
            View row = adapter.getView(i, null, list);
            // contains matches a part of a row's joined text, so the first row holding the text
            // wins; the footer can be hit by its contact address alone.
            if (rowText(row).contains(text)) {
                // Passes the adapter position and item id, so the list's item-click listener runs
                // as it does for a real tap.
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        // A settings row has only the title view and the footer has the other three, so a row's
        // text is the texts of the views it does have, each followed by '|': a title row gives
        // "Sign out|".
        for (int id : new int[] {R.id.list_item_settings_title, R.id.list_footer_version_info,
                R.id.list_footer_contact_title, R.id.list_footer_contact_email}) {
            TextView view = row.findViewById(id);
            if (view != null) {
                text.append(view.getText()).append('|');
            }
        }
        return text.toString();
    }

    @Test
    public void listsTheEnabledRowsOpensInfoPagesLinksAndMail() {
        SettingsActivity settings = settings();
        ListView list = list(settings);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(rowText(list.getAdapter().getView(i, null, list)));
        }
        // Only enabled rows are listed, in this order, with the footer last as version|contact
        // title|contact address|.
        assertEquals(List.of("Terms and conditions|", "Privacy policy|", "Account settings on the web|",
                "Coupled devices|", "Reset PIN|", "Reset password|", "Sign out|",
                "1.2.0|Customer service|support@example.com|"), rows);

        tapRow(settings, "Terms and conditions");
        SettingsContentActivity page = launch(SettingsContentActivity.class, waitForStarted(SettingsContentActivity.class));
        WebView body = page.findViewById(R.id.settings_content_body);
        // The info page's text is loaded into the web view as data, not fetched from a URL.
        assertEquals("These are the terms and conditions of the TV service.", shadowOf(body).getLastLoadDataWithBaseURL().data);

        tapRow(settings, "Account settings on the web");
        // The web-settings row hands its URL to any viewer through a view intent, and the intent
        // is taken from the application's started activities.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost/customer/settings", browser.getDataString());

        tapRow(settings, "support@example.com");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The mail row starts a chooser that wraps a sendto intent whose mailto address is the
        // contact address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void resetsThePasswordOnlyAfterTheConfirmation() {
        SettingsActivity settings = settings();
        tapRow(settings, "Reset password");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to reset your password?", shadowOf(confirm).getMessage().toString());
        // Nothing is sent until the dialog is confirmed.
        assertFalse(server.requests().contains("/customers/resetPassword"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent update = waitForStarted(com.evvitix.ixonosott.temp1.password.PasswordUpdateActivity.class);
        assertTrue(server.requests().contains("/customers/resetPassword"));
        // The reset answer's token is passed on to the password update screen.
        assertTrue(update.getStringExtra("debug_reset_token").startsWith("RST-"));
        // The default is true, so false can only come from an extra that the caller set
        // explicitly.
        assertFalse(update.getBooleanExtra("preLoginState", true));
    }

    @Test
    public void removesACoupledDeviceWithThePinAndShowsWhenTheNextChangeIsAllowed() {
        SettingsActivity settings = settings();
        tapRow(settings, "Coupled devices");
        DevicesActivity devices = launch(DevicesActivity.class, waitForStarted(DevicesActivity.class));
        ListView list = devices.findViewById(R.id.device_swap_list);
        // Three entries are seeded; the one at index 1 is removable, and the one at index 2 has no
        // remove button.
        waitFor("the coupled devices", () -> list.getCount() == 3);
        View seeded = list.getAdapter().getView(1, null, list);
        assertEquals("Living room", ((TextView) seeded.findViewById(R.id.swap_device_name)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.device_remove_button).getVisibility());
        assertFalse(devices.findViewById(R.id.device_swap_allowed_time).isShown());

        // The first pass enters a wrong PIN and the second the right one; the same row view is
        // reused, so its remove button is read again on each pass.
        for (String pin : new String[] {"9999", "1234"}) {
            View remove = seeded.findViewById(R.id.device_remove_button);
            assertTrue(remove.getVisibility() == View.VISIBLE);
            remove.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText entry = dialog.findViewById(R.id.pin_query_pin_entry);
            assertEquals(View.VISIBLE, entry.getVisibility());
            entry.setText(pin);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (pin.equals("9999")) {
                assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
                // A wrong PIN is refused locally with a toast, before any request reaches the
                // server.
                assertFalse(server.requests().contains("/customers/deviceFree"));
            }
        }
        // After the removal the list is loaded again with one device less.
        waitFor("the refreshed list", () -> list.getCount() == 2);
        assertTrue(server.requests().contains("/customers/deviceFree"));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.device_remove_button).getVisibility());
        // The removal starts a waiting time before the next change, and its text is now shown.
        assertTrue(((TextView) devices.findViewById(R.id.device_swap_allowed_time)).getText().toString().startsWith("Next change possible in"));
        assertTrue(devices.findViewById(R.id.device_swap_allowed_time).isShown());
    }

    @Test
    public void logsOutFromItsRow() {
        SettingsActivity settings = settings();
        tapRow(settings, "Sign out");
        Intent loginIntent = waitForStarted(LoginActivity.class);
        // Sign-out goes through the login screen with a logout flag instead of signing out in
        // settings.
        assertTrue(loginIntent.getBooleanExtra(LoginActivity.INITIATE_LOGOUT, false));
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        Intent[] stopped = new Intent[1];
        // A one-element array lets the lambda keep the stopped service's intent, because
        // getNextStoppedService takes it from the queue and a second call would not return it
        // again.
        waitFor("the background services to stop", () -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(UpdateService.class.getName(), stopped[0].getComponent().getClassName());
        assertTrue(server.requests().contains("/customers/logout"));
        // The local session token is cleared after the logout request.
        assertTrue(LoginData.getInstance(app).getToken().isEmpty());
        waitFor("the login form", () -> login.findViewById(R.id.login_name) != null && login.findViewById(R.id.login_name).isShown());
    }

    @Test
    public void aRefusedResetOpensNothingAndAnExpiredSessionReturnsToLogin() {
        SettingsActivity settings = settings();
        server.failNext("/customers/resetPassword");
        tapRow(settings, "Reset password");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> server.requests().contains("/customers/resetPassword")
                && !settings.findViewById(R.id.settings_list_loading_indicator).isShown());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A session length of zero makes the next authenticated request fail as expired.
        server.setSessionSeconds(0);
        tapRow(settings, "Reset PIN");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = waitForStarted(LoginActivity.class);
        // Clearing the task means that Back cannot lead from the login screen into the signed-in
        // screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
