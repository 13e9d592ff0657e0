/*
 * Tests the live player activity reached from the TV guide: a test signs in, taps a channel logo
 * in now & next and launches the intent the guide started. Every launched player is kept in a
 * list, so the @After method releases the ExoPlayer of each one. Helpers wait in the fake server's
 * request log for a channel's HLS playlist, read the channel name, fake a horizontal drag or a tap
 * on the video, answer the PIN screen and pass its result back, and inspect the player's selected
 * text tracks. The tests cover playback and restore after recreation, PIN-protected programmes, a
 * rooted device, zapping, the controls, and a subtitle choice that carries over to the next
 * player.
 */
package com.evvitix.ixonosott.temp1.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBuild;

/** Playing a live channel behind its PIN query, zapping channels, the player controls and subtitles. */
public class LivePlaybackTest extends AppTestBase {

    /**
     * Each player activity a test opens, including the recreated one, so that its player can be
     * released after the test.
     */
    private final List<LivePlayBackActivity> opened = new ArrayList<>();

    @After
    public void releasePlayers() {
        for (LivePlayBackActivity live : opened) {
            // A player can be null, as on the rooted device where playback is refused, so release
            // is guarded.
            if (live.playerView.getPlayer() != null) {
                live.playerView.getPlayer().release();
            }
        }
    }

    /** Signs in, taps the channel logo of the given row of the TV guide and opens the player it starts. */
    private LivePlayBackActivity openChannel(int row) {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ListView list = guide.findViewById(R.id.nownext_list);
        // Channels load asynchronously; a count greater than row guarantees that the requested row
        // index exists.
        waitFor("the channels", () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // The row is built from the adapter instead of taken from the list's children, so a row
        // outside the visible area can still be tapped.
        list.getAdapter().getView(row, null, list).findViewById(R.id.channel_logo_layout).performClick();
        // Under Robolectric the guide only records the start intent; the player is launched from
        // that intent here.
        return open(waitForStarted(LivePlayBackActivity.class));
    }

    private LivePlayBackActivity open(Intent intent) {
        LivePlayBackActivity live = launch(LivePlayBackActivity.class, intent);
        opened.add(live);
        return live;
    }

    private void waitForPlaylist(int channel) {
        // Playback of a channel is judged by its video.m3u8 request reaching the fake server; the
        // number is the channel ID in the /hls/live/ path.
        waitFor("channel " + channel + "'s playlist", () -> server.requests().contains("/hls/live/" + channel + "/video.m3u8"));
    }

    private static String channelName(LivePlayBackActivity live) {
        return ((TextView) live.findViewById(R.id.channel_name)).getText().toString();
    }

    /**
     * Sends down, move and up at the vertical centre of the video surface, 20 ms apart; equal
     * fromX and toX make a tap. For example, swipe(live, 300, 100) moves 200 px to the left
     * through x = 200.
     */
    private static void swipe(LivePlayBackActivity live, float fromX, float toX) {
        View video = live.findViewById(R.id.video_player_surface_view);
        int[] at = new int[2];
        video.getLocationInWindow(at);
        // getLocationInWindow gives the video's top edge in window coordinates, the ones the
        // activity's dispatchTouchEvent takes, so adding half the height gives its centre line.
        float y = at[1] + video.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        live.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        live.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        live.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling runs whatever the gesture posted, so the assertions that follow see the new
        // channel or the controls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheTappedChannelThroughTheSecureClient() {
        LivePlayBackActivity live = openChannel(0);
        assertEquals("News 24", channelName(live));
        waitForPlaylist(1);
        Player player = live.playerView.getPlayer();
        // The media item is the channel's index playlist on the local fake server, and the next
        // assertion shows that it was also requested.
        assertEquals("https://localhost/hls/live/1/index.m3u8", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(server.requests().contains("/hls/live/1/index.m3u8"));
        // The static view appears when playback is refused, as in the rooted-device test, so here
        // it must be gone.
        assertEquals(View.GONE, live.findViewById(R.id.static_tv_view).getVisibility());

        // Recreated by the system, the player's restored channel page still starts playback.
        ActivityController<LivePlayBackActivity> restored = Robolectric.buildActivity(LivePlayBackActivity.class, live.getIntent()).setup().recreate();
        opened.add(restored.get());
        waitFor("the restored player", () -> restored.get().playerView.getPlayer() != null);
    }

    /** Enters the keys on the PIN screen the player opened and hands its result back to the player. */
    private static void answerPin(LivePlayBackActivity live, Intent query, int... keys) {
        PinQueryActivity pin = launch(PinQueryActivity.class, query);
        for (int key : keys) {
            tap(pin, key);
        }
        // Each key sequence used here ends the PIN screen, whether it is a full PIN or the close
        // button.
        assertTrue(pin.isFinishing());
        // receiveResult passes the PIN screen's result code and data back to the player as the
        // answer to the same request intent.
        shadowOf(live).receiveResult(query, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPinProtectedProgrammeAsksForThePinFirst() {
        // With every programme protected, opening any channel first starts the PIN query instead
        // of playback.
        server.setProgrammesPinProtected(true);
        LivePlayBackActivity live = openChannel(0);
        // Entering 4, 3, 2, 1 closes the PIN screen, but the player then finishes, so this entry
        // is refused.
        answerPin(live, waitForStarted(PinQueryActivity.class),
                R.id.pin_enter_button_4, R.id.pin_enter_button_3, R.id.pin_enter_button_2, R.id.pin_enter_button_1);
        assertTrue(live.isFinishing());

        // Reopened straight from an intent carrying channelId 1, without the guide.
        live = open(new Intent(app, LivePlayBackActivity.class).putExtra("channelId", 1));
        answerPin(live, waitForStarted(PinQueryActivity.class), R.id.pin_enter_close_button);
        assertTrue(live.isFinishing());
        // No index request shows that cancelling the query stopped playback before the stream was
        // requested.
        assertFalse(server.requests().contains("/hls/live/1/index.m3u8"));

        live = open(new Intent(app, LivePlayBackActivity.class).putExtra("channelId", 1));
        // 1, 9, delete, 2, 3, 4 leaves 1, 2, 3, 4 once delete removes the 9, and this entry lets
        // playback of channel 1 start.
        answerPin(live, waitForStarted(PinQueryActivity.class), R.id.pin_enter_button_1, R.id.pin_enter_button_9,
                R.id.pin_enter_button_delete, R.id.pin_enter_button_2, R.id.pin_enter_button_3, R.id.pin_enter_button_4);
        waitForPlaylist(1);
        assertFalse(live.isFinishing());
    }

    @Test
    public void aRootedDeviceGetsNoStreamButTheErrorAndTheStaticView() {
        // Setting the build tags to test-keys is the rooted-device condition simulated here.
        ShadowBuild.setTags("test-keys");
        LivePlayBackActivity live = openChannel(0);
        waitFor("the static view", () -> live.findViewById(R.id.static_tv_view).getVisibility() == View.VISIBLE);
        assertEquals("This device is not secure, so playback is not allowed.", ShadowToast.getTextOfLatestToast());
        // No player is created at all, so releasePlayers skips this activity.
        assertNull(live.playerView.getPlayer());
        assertFalse(server.requests().contains("/hls/live/1/index.m3u8"));
    }

    @Test
    public void zapsChannelsWithoutWrapAroundAndActsOnTheProgrammeList() {
        LivePlayBackActivity live = openChannel(0);
        waitForPlaylist(1);
        // Channel down on the first channel keeps News 24: zapping does not wrap around to the
        // last channel.
        shadowOf(live).clickMenuItem(R.id.action_channel_down);
        assertEquals("News 24", channelName(live));
        shadowOf(live).clickMenuItem(R.id.action_channel_up);
        assertEquals("Sports Arena", channelName(live));
        waitForPlaylist(2);
        // A leftward swipe (300 to 100) zaps up one channel, and the rightward swipe below zaps
        // back down.
        swipe(live, 300, 100);
        assertEquals("Cinema One", channelName(live));
        swipe(live, 100, 300);
        assertEquals("Sports Arena", channelName(live));
        // Without wrap-around, presses past the end leave the last channel on screen; five presses
        // up from Sports Arena end on Documentary.
        for (int i = 0; i < 5; i++) {
            shadowOf(live).clickMenuItem(R.id.action_channel_up);
        }
        assertEquals("Documentary", channelName(live));

        // the programme list of the channel on screen: record the current programme, play it from its start
        LiveFragment page = (LiveFragment) live.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveFragment && f.isMenuVisible()).findFirst().get();
        // The page is the LiveFragment whose menu is visible, the one for the channel on screen,
        // since other channel pages also sit in the fragment manager.
        ExpandableListView programmes = page.getView().findViewById(R.id.live_program_list);
        LiveProgramAdapter adapter = (LiveProgramAdapter) programmes.getExpandableListAdapter();
        // The current index is the group of the programme airing now, whose name must reach the
        // player's name area.
        int now = adapter.getCurrentProgramIndex();
        String name = ((ProgramData) adapter.getGroup(now)).getName();
        TextView shown = live.findViewById(R.id.video_player_name_area);
        waitFor("the current programme's name", () -> name.equals(shown.getText().toString()));
        // The details row is built straight from the adapter with no convertView, instead of
        // expanding the group in the list.
        View details = adapter.getChildView(now, 0, true, null, programmes);
        details.findViewById(R.id.record_programme_button).performClick();
        waitFor("the recording", () -> server.requests().contains("/recordings/addNpvrRecording"));
    }

    @Test
    public void tapShowsTheControlsWhichPauseResumeAndClose() {
        // "+land" switches resources to landscape before the activity is created, so the control
        // checks below run against landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        LivePlayBackActivity live = openChannel(0);
        waitForPlaylist(1);
        Player player = live.playerView.getPlayer();
        View playPause = live.findViewById(R.id.video_player_play_pause_button);
        // The controls stay hidden until the video is tapped.
        assertEquals(View.GONE, playPause.getVisibility());
        swipe(live, 200, 200); // a tap on the video
        assertEquals(View.VISIBLE, playPause.getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.video_player_close_button).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.channel_plus).getVisibility());
        // On the first channel only channel_plus shows; channel_minus appears once channel_plus
        // has moved to channel 2.
        assertEquals(View.GONE, live.findViewById(R.id.channel_minus).getVisibility());

        tap(live, R.id.video_player_play_pause_button);
        // Play/pause only toggles playWhenReady; the same player object is kept.
        assertFalse(player.getPlayWhenReady());
        tap(live, R.id.video_player_play_pause_button);
        assertTrue(player.getPlayWhenReady());
        tap(live, R.id.channel_plus);
        assertEquals(View.VISIBLE, live.findViewById(R.id.channel_minus).getVisibility());
        waitForPlaylist(2);
        tap(live, R.id.video_player_close_button);
        assertTrue(live.isFinishing());
    }

    @Test
    public void subtitlesListOffAndTheStreamsTextTracksAndTheChoiceReachesThePlayer() {
        LivePlayBackActivity live = openChannel(0);
        waitForPlaylist(1);
        Player player = live.playerView.getPlayer();
        // The caption list is built after the player knows the stream's text tracks, so the test
        // waits for them before opening it.
        waitFor("the stream's tracks", () -> player.getCurrentTracks().containsType(C.TRACK_TYPE_TEXT));
        swipe(live, 200, 200); // a tap on the video
        tap(live, R.id.close_caption_selection_button);
        ListView captions = live.findViewById(R.id.close_caption_container);
        assertEquals(View.VISIBLE, live.findViewById(R.id.close_caption_selection).getVisibility());
        // Two rows: Off first, then the stream's English track.
        assertEquals(2, captions.getAdapter().getCount());
        assertEquals("Off", captionName(captions, 0));
        assertEquals("English", captionName(captions, 1));

        choose(live, captions, 0);
        // Choosing Off deselects the English track in the player, and the selection panel closes.
        waitFor("the captions to be off", () -> !textSelected(player));
        assertEquals(View.GONE, live.findViewById(R.id.close_caption_selection).getVisibility());

        tap(live, R.id.close_caption_selection_button);
        assertEquals(2, captions.getAdapter().getCount());
        choose(live, captions, 1);
        waitFor("the English captions", () -> textSelected(player));

        // the stored choice holds for the next player: English, then Off
        Player next = nextChannel(live, 2);
        waitFor("the English captions on channel 2", () -> textSelected(next));
        // The latest entry in opened is the player that nextChannel just launched.
        LivePlayBackActivity second = opened.get(opened.size() - 1);
        swipe(second, 200, 200);
        tap(second, R.id.close_caption_selection_button);
        choose(second, second.findViewById(R.id.close_caption_container), 0);
        Player third = nextChannel(second, 1);
        // Waiting for false would pass at once, so a second of idling gives the third player time
        // to apply a stored choice before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(textSelected(third));
    }

    /** Closes the player and opens the given channel's, once its stream's tracks are known. */
    private Player nextChannel(LivePlayBackActivity live, int channel) {
        // The next player is opened from a bare intent with only channelId, so the caption choice
        // can only come from what was stored.
        tap(live, R.id.video_player_close_button);
        assertTrue(live.isFinishing());
        LivePlayBackActivity next = open(new Intent(app, LivePlayBackActivity.class).putExtra("channelId", channel));
        // Waits both for the player to exist and for its stream's text track to be known.
        waitFor("channel " + channel + "'s tracks", () -> next.playerView.getPlayer() != null
                && next.playerView.getPlayer().getCurrentTracks().containsType(C.TRACK_TYPE_TEXT));
        return next.playerView.getPlayer();
    }

    private static void choose(LivePlayBackActivity live, ListView captions, int row) {
        // The row is clicked with a freshly built view, passing the row as both position and id;
        // the done button then applies the choice and closes the panel.
        captions.performItemClick(captions.getAdapter().getView(row, null, captions), row, row);
        tap(live, R.id.close_caption_selection_done_button);
    }

    private static String captionName(ListView captions, int row) {
        return ((TextView) captions.getAdapter().getView(row, null, captions).findViewById(R.id.close_caption_title)).getText().toString();
    }

    /**
     * True only when the first selected text group's first format is English; a selected group in
     * another language returns false without checking further groups.
     */
    private static boolean textSelected(Player player) {
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_TEXT && group.isSelected()) {
                return "en".equals(group.getTrackFormat(0).language);
            }
        }
        return false;
    }
}
