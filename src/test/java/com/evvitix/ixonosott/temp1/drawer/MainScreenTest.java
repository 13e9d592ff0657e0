/*
 * Drives the signed-in TV guide through its navigation drawer and the background update service in
 * one Robolectric test. It marks the process as coming back from the background, so resuming the
 * first drawer screen queues the update service. It then checks the drawer's items, switches to
 * recordings and builds the queued service from its start intent. Before each poll the fake server
 * is told to fail one feed, and the main looper is advanced three minutes for the second poll, so
 * the drawer's reaction to each failure can be seen. The service is destroyed in a finally block,
 * so a failed assertion does not leave it running.
 */
package com.evvitix.ixonosott.temp1.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.recording.MyRecordingsActivity;
import com.evvitix.ixonosott.temp1.vod.VodLandingActivity;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.EnumSet;

/** The main screen: drawer menu, screen switching and the UpdateService that polls the server. */
public class MainScreenTest extends AppTestBase {

    /**
     * Counts exact matches of the path in the request log, which tells the first poll from the
     * second, where contains would be true for both.
     */
    private static int count(java.util.List<String> requests, String path) {
        return Collections.frequency(requests, path);
    }

    @Test
    public void drawerShowsEnabledScreensAndUpdateServiceBroadcastsHideAndShowThemAndRefreshData() {
        // a fresh process: the first drawer screen to resume starts the background services
        ReflectionHelpers.setStaticField(MainApplication.class, "sWasInBackground", true);
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        Menu menu = ((NavigationView) guide.findViewById(R.id.navigation_left)).getMenu();
        for (int id : new int[] {R.id.menu_tv_guide, R.id.menu_on_demand, R.id.menu_recordings, R.id.menu_news,
                R.id.menu_shop, R.id.menu_settings}) {
            // Before any poll has failed, all six drawer screens are expected to be visible.
            assertTrue(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.menu_tv_guide).isChecked());
        // The bottom navigation stays gone on this screen, so the drawer is the only screen
        // switcher under test.
        assertEquals(View.GONE, guide.findViewById(R.id.navigation_bottom).getVisibility());

        // performIdentifierAction selects the drawer item without opening the drawer, and the
        // resulting start is captured as an intent instead of a running activity.
        menu.performIdentifierAction(R.id.menu_recordings, 0);
        assertEquals(MyRecordingsActivity.class.getName(), waitForStarted(MyRecordingsActivity.class).getComponent().getClassName());

        // The application only queued the service; its intent is read from the shadow application
        // so the test can run the service with the same extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // The intent asks for every feature option, so all the polled feeds (providers, news,
        // recordings, channels) are requested.
        assertEquals(EnumSet.allOf(UpdateService.FeatureOptions.class),
                started.getSerializableExtra(UpdateService.INTENT_EXTRA_FEATURE_FLAGS));

        // first poll: the providers fail, so On demand is hidden
        server.failNext("/vods/getProviders");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, which starts the
        // first poll.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        try {
            // The news request serves as the marker that the first poll has reached the server.
            waitFor("the first poll", () -> server.requests().contains("/customers/getNews"));
            waitFor("On demand hidden", () -> !menu.findItem(R.id.menu_on_demand).isVisible());
            assertTrue(server.requests().contains("/recordings/getNpvrRecordings"));
            assertTrue(menu.findItem(R.id.menu_tv_guide).isVisible());

            // second poll, three minutes later: the channels fail, so the TV guide is hidden, the
            // drawer moves to On demand and the channel data is reloaded
            server.failNext("/channels/getChannelData");
            // Snapshot taken before the second poll: the reload counts as done at two more channel
            // requests, the failed poll request plus the reload after it.
            int channelCalls = count(server.requests(), "/channels/getChannelData");
            // Idling the main looper for 180 simulated seconds runs what was posted for that
            // delay, which the next wait expects to be the second poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
            waitFor("the second poll", () -> count(server.requests(), "/customers/getNews") == 2);
            waitFor("TV guide hidden", () -> !menu.findItem(R.id.menu_tv_guide).isVisible());
            assertTrue(menu.findItem(R.id.menu_on_demand).isVisible());
            // With the checked TV guide screen now hidden, the drawer is expected to start the On
            // demand activity.
            waitForStarted(VodLandingActivity.class);
            waitFor("the channels reloaded", () -> count(server.requests(), "/channels/getChannelData") >= channelCalls + 2);
        } finally {
            service.destroy();
        }
    }
}
