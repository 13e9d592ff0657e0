package com.qualelia.playerapi;

import static org.junit.Assert.assertEquals;

import com.calbevel.Tools;
import com.evvitix.ixonosott.temp1.AppTestBase;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The secure-media player turns the engine's events into its own player event codes. */
public class HLSPlayerTest extends AppTestBase {

    @Test
    public void mapsTheEnginesEventsAndPassesTheRefusedLicenceOn() {
        // MSC.preparePlay publishes the DRM port before the player plays; 0: no DRM plug-in
        new Tools().SetEnv("MSC_R_PORT", "0");
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        HLSPlayer player = new HLSPlayer(app);
        player.setEventListener((what, arg1, arg2, obj) -> events.add(what + "," + arg1 + "," + obj));

        player.play("https://localhost/hls/live/1/index.m3u8", null);
        waitFor("the licence refusal", () -> events.size() == 2);
        // opened: start() is refused (run error 0,0), then the engine's licence failure (0, its id)
        assertEquals("0,0,null", events.get(0));
        assertEquals("0," + VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL.getValue()
                + ",player licence cannot be verified", events.get(1));

        player.seekTo(5000);
        waitFor("the seek", () -> events.size() == 3);
        assertEquals("3,0,null", events.get(2));
        player.stop();
    }
}
