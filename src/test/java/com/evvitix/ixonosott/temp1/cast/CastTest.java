package com.evvitix.ixonosott.temp1.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.live.LivePlayBackActivity;
import com.evvitix.ixonosott.temp1.programdetails.ProgramDetailsActivity;
import com.evvitix.ixonosott.temp1.programdetails.TimeShiftPlayBackActivity;
import com.evvitix.ixonosott.temp1.recording.MyRecordingsActivity;
import com.evvitix.ixonosott.temp1.recording.RecordingPlaybackActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * With chrome_cast_enabled the screens build the cast queues from the server's cast playouts,
 * and on a device without Play services (no Cast framework) they go on playing locally.
 */
public class CastTest extends AppTestBase {

    @Test
    public void tvGuideQueuesTheCastableChannelsAndTheLivePlayerPlaysLocally() {
        // The rest of the test depends on this resource enabling casting; if it is false, the test
        // fails here instead of on an empty queue.
        assertTrue(app.getResources().getBoolean(R.bool.chrome_cast_enabled));
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ListView list = guide.findViewById(R.id.nownext_list);
        // More than three rows must exist before the fourth, at index 3, can be tapped.
        waitFor("the channels", () -> list.getChildCount() > 3);
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.cast_mini_controller)
                instanceof CustomMiniControllerFragment);
        // the menu's cast button (a media route provider) shows only when devices are found
        androidx.appcompat.widget.Toolbar bar = guide.findViewById(R.id.tool_bar);
        assertFalse(bar.getMenu().findItem(R.id.tv_guide_action_cast).isVisible());

        // the fourth row is channel 4; channel 3 has no cast stream, channel 6 no stream at all
        list.getChildAt(3).findViewById(R.id.channel_logo_layout).performClick();
        Intent live = waitForStarted(LivePlayBackActivity.class);
        CastManager cast = CastManager.getInstance(app);
        List<String> urls = new ArrayList<>();
        for (MediaQueueItem item : cast.getMediaQueue()) {
            urls.add(item.getMedia().getContentId());
            assertEquals(MediaInfo.STREAM_TYPE_LIVE, item.getMedia().getStreamType());
        }
        assertEquals(Arrays.asList("https://localhost/hls/live/1/cast.m3u8", "https://localhost/hls/live/2/cast.m3u8",
                "https://localhost/hls/live/4/cast.m3u8", "https://localhost/hls/live/5/cast.m3u8"), urls);
        // Index 2 because the queue keeps only the channels with a cast stream, 1, 2, 4 and 5, so
        // channel 4 is the third entry.
        assertEquals(2, cast.getQueueIndex());
        assertTrue(cast.isLiveStream());
        assertFalse(cast.isDevicesAvailable());
        // With no devices found the manager stays disconnected, which is why the player below
        // plays locally.
        assertTrue(cast.isDisconnected());

        LivePlayBackActivity player = launch(LivePlayBackActivity.class, live);
        // Local playback shows as the server seeing index.m3u8 for channel 4, while the queued
        // cast URL is never fetched.
        waitFor("the local stream", () -> server.requests().contains("/hls/live/4/index.m3u8"));
        // assertNotEquals accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, player.findViewById(R.id.media_route_button).getVisibility());
        assertFalse(server.requests().contains("/hls/live/4/cast.m3u8"));
    }

    @Test
    public void playersQueueTheCastPlayoutOfTheProgrammeAndOfTheRecording() throws Exception {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ListView list = guide.findViewById(R.id.nownext_list);
        waitFor("the channels", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.program_now).performClick();
        ProgramDetailsActivity details = launch(ProgramDetailsActivity.class, waitForStarted(ProgramDetailsActivity.class));
        shadowOf(details).clickMenuItem(R.id.action_play_from_start);
        Intent timeShift = waitForStarted(TimeShiftPlayBackActivity.class);
        // Counted before launch so that the helper searches only the player's own requests for the
        // local playout.
        int before = server.requests().size();
        launch(TimeShiftPlayBackActivity.class, timeShift);
        CastManager cast = CastManager.getInstance(app);
        // Waits for exactly one item: a programme queue holds a single entry, unlike the live
        // queue.
        waitFor("the programme queue", () -> cast.getMediaQueue().size() == 1);
        MediaInfo media = cast.getMediaQueue().get(0).getMedia();
        long start = timeShift.getLongExtra("program_start", -1);
        assertEquals(1, media.getCustomData().getInt(CastManager.CUSTOM_DATA_CHANNEL_ID));
        assertEquals(start, media.getCustomData().getLong(CastManager.CUSTOM_DATA_PROGRAM_START));
        // The extras are in seconds and the stream duration in milliseconds, e.g. a 1800 s
        // programme must report 1800000.
        assertEquals((timeShift.getLongExtra("program_end", -1) - start) * 1000, media.getStreamDuration());
        assertCastPlayoutBesideTheLocalOne(media, before);
        assertFalse(cast.isLiveStream());

        MyRecordingsActivity recordings = launch(MyRecordingsActivity.class, new Intent(app, MyRecordingsActivity.class));
        waitFor("the recordings", () -> recordings.findViewById(R.id.recording_play_btn) != null);
        tap(recordings, R.id.recording_play_btn);
        Intent playback = waitForStarted(RecordingPlaybackActivity.class);
        // Counted again so the helper searches only the requests made after the recording player
        // starts.
        before = server.requests().size();
        launch(RecordingPlaybackActivity.class, playback);
        // Also requires a recording id, so the programme item left from the first half cannot
        // satisfy the wait.
        waitFor("the recording queue", () -> cast.getMediaQueue().size() == 1
                && cast.getMediaQueue().get(0).getMedia().getCustomData().has(CastManager.CUSTOM_DATA_RECORDING_ID));
        media = cast.getMediaQueue().get(0).getMedia();
        JSONObject custom = media.getCustomData();
        assertEquals(playback.getIntExtra("recordingId", -1), custom.getInt(CastManager.CUSTOM_DATA_RECORDING_ID));
        assertEquals(playback.getIntExtra("channelId", -1), custom.getInt(CastManager.CUSTOM_DATA_CHANNEL_ID));
        assertCastPlayoutBesideTheLocalOne(media, before);
    }

    /** The queue holds the cast playout (the second asset request), the local player another. */
    private void assertCastPlayoutBesideTheLocalOne(MediaInfo media, int before) {
        // Programmes and recordings are queued as buffered streams, unlike live channels.
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        String castPath = Uri.parse(media.getContentId()).getPath();
        // The path doubles as the assertion message, so a failure shows the unexpected path.
        assertTrue(castPath, castPath.startsWith("/hls/p/"));
        // skip(before) limits the search to requests made since launch, and the local playout must
        // differ from the queued path.
        waitFor("the local playout", () -> server.requests().stream().skip(before)
                .anyMatch(r -> r.startsWith("/hls/p/") && r.endsWith("/index.m3u8") && !r.equals(castPath)));
        // The cast URL was only queued, never fetched, since no cast device is connected.
        assertFalse(server.requests().contains(castPath));
    }
}
