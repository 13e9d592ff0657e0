/*
 * Walks the rental of "Night Shift", which asks for an authentication code. The rent helper taps
 * the price button, checks how many purchases were sent before the code screen, types and submits
 * the code, and hands that screen's result back to the details screen. enterPin does the same for
 * the PIN screen, digit by digit. An unpaid purchase is refused first; once purchases are paid,
 * renting succeeds, play-from-start goes through the PIN to the player, and the position is saved
 * on return.
 */
package com.evvitix.ixonosott.temp1.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.pin.AuthCodeQueryActivity;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Renting a title that asks for an authentication code, and playing it behind the PIN gate. */
public class VodRentTest extends VodTestBase {

    private void rent(VodDetailsActivity details, String code, long purchases) {
        tapText(details, "Rent 5.99 EUR");
        Intent query = waitForStarted(AuthCodeQueryActivity.class);
        // the code is asked before anything is bought
        assertTrue(server.requests().stream().filter("/vods/purchase"::equals).count() == purchases);
        AuthCodeQueryActivity auth = launch(AuthCodeQueryActivity.class, query);
        type(auth, R.id.auth_code_edit_text, code);
        tap(auth, R.id.auth_code_submit_button);
        // The code screen's result code and intent only reach the details screen through this
        // hand-over.
        returnResult(auth, details, query);
    }

    private void enterPin(VodDetailsActivity details, String code) {
        Intent query = waitForStarted(PinQueryActivity.class);
        PinQueryActivity pin = launch(PinQueryActivity.class, query);
        // Each digit is tapped as the button showing it; "1234" taps 1, 2, 3 and 4 in that order.
        for (char digit : code.toCharArray()) {
            tapText(pin, String.valueOf(digit));
        }
        returnResult(pin, details, query);
    }

    @Test
    public void rentsOnlyWhenPaidThenPlaysBehindThePinAndSavesThePosition() {
        VodLandingActivity landing = openOnDemand(VodLandingActivity.class);
        tapText(landing, "Drama");
        VodGridActivity grid = launch(VodGridActivity.class, waitForStarted(VodGridActivity.class));
        tapText(grid, "Night Shift");
        VodDetailsActivity details = launch(VodDetailsActivity.class, waitForStarted(VodDetailsActivity.class));

        rent(details, "1234", 0);
        waitFor("the refusal", () -> "The payment could not be completed.".equals(ShadowToast.getTextOfLatestToast()));
        waitForText(details, "Rent 5.99 EUR");
        assertFalse(((Toolbar) details.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_play_from_start).isVisible());
        assertTrue(server.requests().contains("/vods/purchase"));

        server.setPurchasesPaid(true);
        rent(details, "1234", 1);
        enterPin(details, "9999");
        // After the paid rental and its PIN, no further screen is started and the rent button is
        // gone.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(details.findViewById(R.id.vod_purchase_button).isShown());

        shadowOf(details).clickMenuItem(R.id.action_play_from_start);
        enterPin(details, "1234");
        Intent play = waitForStarted(VodPlaybackActivity.class);
        VodPlaybackActivity player = launch(VodPlaybackActivity.class, play);
        waitFor("ten seconds of playback", () -> player.playerView.getPlayer() != null
                && player.playerView.getPlayer().getCurrentPosition() >= 10_000);
        tap(player, R.id.video_player_close_button);
        // returned in seconds, as the details screen stores it
        long seconds = shadowOf(player).getResultIntent().getLongExtra("playPosition", -1);
        // The player returns seconds. The wait guarantees at least 10 000 ms, which gives 10, and
        // the upper bound allows for playback that ran on before the close. The message carries
        // the value on failure.
        assertTrue("position " + seconds, seconds >= 10 && seconds < 30);
        returnResult(player, details, play);
        // The details screen sends the position only after it receives the player's result, so the
        // request is awaited.
        waitFor("the position saved", () -> server.requests().contains("/vods/setPosition"));
    }
}
