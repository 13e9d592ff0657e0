/*
 * Follows a parental PIN reset from the settings screen to the PIN keypad. The reset request
 * returns a token that prefills the update screen, and the new PIN must be typed twice alike. The
 * PIN query screen then accepts the new PIN. Settings rows are found and tapped through
 * SettingsTest's list and tapRow helpers.
 */
package com.evvitix.ixonosott.temp1.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.settings.SettingsActivity;
import com.evvitix.ixonosott.temp1.settings.SettingsTest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reset the parental PIN from settings and set a new one with the token. */
public class PinUpdateTest extends AppTestBase {

    @Test
    public void resetsAndChangesThePin() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ((NavigationView) guide.findViewById(R.id.navigation_left)).getMenu()
                .performIdentifierAction(R.id.menu_settings, 0);
        // The drawer's settings action starts the screen, which is then launched from the intent
        // it started.
        SettingsActivity settings = launch(SettingsActivity.class, waitForStarted(SettingsActivity.class));
        // Waits until the list holds more than one row before tapping a row by its label.
        waitFor("the settings rows", () -> SettingsTest.list(settings).getCount() > 1);
        SettingsTest.tapRow(settings, "Reset PIN");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to reset your PIN?", shadowOf(confirm).getMessage().toString());
        // Confirming sends the reset request and opens the update screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent updateIntent = waitForStarted(PinUpdateActivity.class);
        assertTrue(server.requests().contains("/customers/resetPin"));
        PinUpdateActivity update = launch(PinUpdateActivity.class, updateIntent);
        // The token arrives prefilled with the "PIN-" prefix.
        assertTrue(((EditText) update.findViewById(R.id.pin_reset_token_text)).getText().toString().startsWith("PIN-"));
        type(update, R.id.pin_reset_new_pin, "5678");
        // Mismatched PINs are refused locally, so no update request is sent.
        type(update, R.id.pin_reset_confirm_pin, "5679");
        tap(update, R.id.pin_reset_button_reset);
        assertEquals("The PINs do not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("/customers/updatePin"));

        type(update, R.id.pin_reset_confirm_pin, "5678");
        tap(update, R.id.pin_reset_button_reset);
        // The screen finishes once the server has accepted the new PIN.
        waitFor("the new PIN", update::isFinishing);
        assertEquals("Your PIN has been changed.", ShadowToast.getTextOfLatestToast());

        // A PIN query launched on its own checks the PIN just set.
        PinQueryActivity query = launch(PinQueryActivity.class, new Intent(app, PinQueryActivity.class));
        for (int digit : new int[] {R.id.pin_enter_button_5, R.id.pin_enter_button_6, R.id.pin_enter_button_7, R.id.pin_enter_button_8}) {
            tap(query, digit);
        }
        // The query closes after the fourth digit with no confirm key.
        waitFor("the PIN query result", query::isFinishing);
        // queryResult is true only if the typed PIN matched.
        assertTrue(shadowOf(query).getResultIntent().getBooleanExtra("queryResult", false));
    }
}
