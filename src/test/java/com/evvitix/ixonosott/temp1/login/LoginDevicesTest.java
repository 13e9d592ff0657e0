/*
 * Drives two sign-in paths end to end through the login screen for the account "family". In the
 * first, the device is already coupled to the account and a PIN dialog confirms the login. In the
 * second, a fresh device ID sends the login to the device swap screen first. Each path types the
 * credentials with loginAs, taps login, then answers the PIN dialog that dialogAfter finds,
 * checking the toast each wrong answer leaves. The helpers share Robolectric's latest-dialog
 * record, so every wait names the dialog it expects to see replaced.
 */
package com.evvitix.ixonosott.temp1.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Confirming a login with the PIN, and swapping a device at the device limit. */
public class LoginDevicesTest extends AppTestBase {

    @Test
    public void confirmsTheLoginWithThePinAndRefusesAnEmptyOrWrongOne() {
        // this device is the family's kitchen tablet, already coupled
        SettingUtils.writeConfiguration(app, "5f0c6a8e-1b7e-4c55-9a43-2f9d9d0e0b01", "BACKEND");
        LoginActivity login = loginAs("family", "family123");
        // The first submit passes null, so any showing dialog counts as the PIN query.
        AlertDialog pin = submit(login, null);
        assertEquals("Confirm sign-in", ((TextView) pin.findViewById(R.id.pin_query_title)).getText().toString());
        // An empty PIN is refused locally with a toast, so another login tap is needed to get a
        // fresh dialog.
        answer(pin, "");
        assertEquals("Enter your PIN.", ShadowToast.getTextOfLatestToast());
        // Passing the old dialog makes the wait hold out for a new instance, since the answered
        // one stays the latest dialog until another is shown.
        pin = submit(login, pin);
        answer(pin, "1111");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        // A wrong PIN starts no activity, so the user stays on the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the account's PIN lets the login finish and start the TV guide.
        answer(submit(login, pin), "4321");
        Intent main = waitForStarted(TvGuideActivity.class);
        assertTrue(main.getBooleanExtra("init_secure_clint", false));

        // the TV guide's first calls (one of them with the confirmation key) keep the session
        String token = LoginData.getInstance(app).getToken();
        TvGuideActivity guide = launch(TvGuideActivity.class, main);
        ListView channels = guide.findViewById(R.id.nownext_list);
        // The six channels load only if the session is still accepted.
        waitFor("the channels", () -> channels.getAdapter().getCount() == 6);
        assertFalse(token.isEmpty());
        // The token stored at sign-in is unchanged after the guide's first requests.
        assertEquals(token, LoginData.getInstance(app).getToken());
    }

    @Test
    public void swapsADeviceAtTheLimitWithThePinThenSignsIn() {
        // a device new to the account, which already has its two devices
        SettingUtils.writeConfiguration(app, UUID.randomUUID().toString(), "BACKEND");
        LoginActivity login = loginAs("family", "family123");
        tap(login, R.id.login_button);
        Intent devicesIntent = waitForStarted(DevicesActivity.class);
        DevicesActivity devices = launch(DevicesActivity.class, devicesIntent);
        ListView list = devices.findViewById(R.id.device_swap_list);
        // Three rows: the header plus the account's two devices.
        waitFor("the device list", () -> list.getCount() == 3);
        assertTrue(devices.findViewById(R.id.device_swap_ok_button).isShown());
        // Position 1 is the first device under the header, and a null view is enough for the list
        // to update its checked item.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // the tapped device, below the header, is the one marked as chosen
        assertEquals(1, list.getCheckedItemPosition());
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.swap_device_checkbox)).isChecked());

        tap(devices, R.id.device_swap_ok_button);
        // The swap asks for the PIN the same way the login does, and an empty answer sends
        // nothing.
        answer(dialogAfter(null), "");
        assertEquals("Enter your PIN.", ShadowToast.getTextOfLatestToast());
        Dialog last = ShadowDialog.getLatestDialog();
        tap(devices, R.id.device_swap_ok_button);
        answer(dialogAfter(last), "9999");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        // Neither the empty PIN nor the wrong one reached the swap endpoint.
        assertFalse(server.requests().contains("/customers/deviceSwap"));
        last = ShadowDialog.getLatestDialog();
        tap(devices, R.id.device_swap_ok_button);
        answer(dialogAfter(last), "4321");
        // The screen finishes once the server has accepted the swap.
        waitFor("the swap", devices::isFinishing);
        assertTrue(server.requests().contains("/customers/deviceSwap"));
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());

        // back on the login screen the login is retried and goes through to its confirmation
        last = ShadowDialog.getLatestDialog();
        // Delivers the swap screen's result to the login screen as Android would on return, which
        // retries the login, and this time the login reaches the confirmation PIN dialog.
        shadowOf(login).receiveResult(devicesIntent, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        assertEquals("Confirm sign-in", ((TextView) dialogAfter(last).findViewById(R.id.pin_query_title)).getText().toString());

        // the next swap is allowed only after the interval: no OK button until then
        DevicesActivity again = launch(DevicesActivity.class, devicesIntent);
        // Relaunched with the same intent, the screen lists the same three rows but now shows when
        // the next swap is allowed.
        ListView list2 = again.findViewById(R.id.device_swap_list);
        waitFor("the device list", () -> list2.getCount() == 3);
        assertTrue(again.findViewById(R.id.device_swap_allowed_time).isShown());
        assertFalse(again.findViewById(R.id.device_swap_ok_button).isShown());
    }

    private LoginActivity loginAs(String username, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        waitFor("the login form", () -> login.findViewById(R.id.login_name) != null);
        type(login, R.id.login_name, username);
        type(login, R.id.login_password, password);
        return login;
    }

    /** Taps login and returns the PIN dialog that follows the previous one. */
    private AlertDialog submit(LoginActivity login, Dialog previous) {
        tap(login, R.id.login_button);
        return dialogAfter(previous);
    }

    private static AlertDialog dialogAfter(Dialog previous) {
        // With previous null, any showing dialog ends the wait; otherwise the latest dialog must
        // be a different instance that is showing. The cast assumes the PIN query is an
        // AlertDialog.
        waitFor("the PIN dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(AlertDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.pin_query_pin_entry)).setText(pin);
        // The positive button submits whatever text the entry field holds, including an empty
        // string.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition always holds, so this wait ends on its first check.
        waitFor("the answer", () -> true);
    }
}
