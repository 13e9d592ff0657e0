/*
 * Signs in, opens the TV guide and waits for the device registration request to reach the fake
 * server, whose 403 refusal is read back from the log. The assertions check that the refusal
 * leaves the registered flag false and the activity still running.
 */
package com.evvitix.ixonosott.temp1.drawer;

import static org.junit.Assert.assertFalse;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.TvGuideActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The first drawer screen registers the device with the secure-media client (MSC.init, ESAM). */
public class SecureClientRegistrationTest extends AppTestBase {

    @Test
    public void registersTheDeviceAndReportsTheServersRefusalWithoutCrashing() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        waitFor("the registration request", () -> server.requests().contains("/drm/register/register"));
        waitFor("the refusal", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("ESAM Server has denied the request (HTTP 403)")));
        // The flag is read straight from the activity field: after the 403 it must still be false,
        // and the screen must not finish.
        assertFalse(guide.mSecureClientRegistered);
        assertFalse(guide.isFinishing());
    }
}
