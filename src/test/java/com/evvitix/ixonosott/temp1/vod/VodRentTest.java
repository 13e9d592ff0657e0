package com.evvitix.ixonosott.temp1.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.pin.AuthCodeQueryActivity;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** D7 renting a title that asks for an authentication code, D8 playing it behind the PIN gate. */
public class VodRentTest extends VodTestBase {

    private void rent(VodDetailsActivity details, String code) {
        tapText(details, "Rent 5.99 EUR");
        Intent query = waitForStarted(AuthCodeQueryActivity.class);
        AuthCodeQueryActivity auth = launch(AuthCodeQueryActivity.class, query);
        type(auth, R.id.auth_code_edit_text, code);
        tap(auth, R.id.auth_code_submit_button);
        returnResult(auth, details, query);
    }

    @Test
    public void rentsOnlyWhenPaidThenPlaysBehindThePinAndSavesThePosition() {
        VodLandingActivity landing = openOnDemand(VodLandingActivity.class);
        tapText(landing, "Drama");
        VodGridActivity grid = launch(VodGridActivity.class, waitForStarted(VodGridActivity.class));
        tapText(grid, "Night Shift");
        VodDetailsActivity details = launch(VodDetailsActivity.class, waitForStarted(VodDetailsActivity.class));

        rent(details, "1234");
        waitFor("the refusal", () -> "The payment could not be completed.".equals(ShadowToast.getTextOfLatestToast()));
        waitForText(details, "Rent 5.99 EUR");
        assertFalse(((Toolbar) details.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_play_from_start).isVisible());
        assertTrue(server.requests().contains("/vods/purchase"));

        server.setPurchasesPaid(true);
        rent(details, "1234");
        Intent pinQuery = waitForStarted(PinQueryActivity.class);
        PinQueryActivity pin = launch(PinQueryActivity.class, pinQuery);
        for (int digit : new int[] {R.id.pin_enter_button_1, R.id.pin_enter_button_2, R.id.pin_enter_button_3, R.id.pin_enter_button_4}) {
            tap(pin, digit);
        }
        returnResult(pin, details, pinQuery);
        Intent play = waitForStarted(VodPlaybackActivity.class);
        assertFalse(details.findViewById(R.id.vod_purchase_button).isShown());
        VodPlaybackActivity player = launch(VodPlaybackActivity.class, play);
        player.finish();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(player).getResultCode());
        returnResult(player, details, play);
        waitFor("the position saved", () -> server.requests().contains("/vods/setPosition"));
    }
}
