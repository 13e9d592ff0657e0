/*
 * Opens "my recordings" through the app's screens and checks the tabs, the recording details,
 * playback with its seek buttons and bookmark, and deletion of one or several recordings against
 * the test server. open, list, ids and row find the seeded recordings 9001 and 9002 (recorded) and
 * 9003 (scheduled) in the tab lists. watchTenSecondsAndClose runs a player started from a playback
 * request. returnResult then hands that player's result back to the screen that asked for it, and
 * only then is the bookmark sent. Server requests are checked by path, and failNext makes one
 * chosen request fail so the retry paths can be tested.
 */
package com.evvitix.ixonosott.temp1.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** My recordings, recording details, playback with bookmark, deleting one or several. */
public class MyRecordingsTest extends AppTestBase {

    /**
     * Path of the delete request, used both to make it fail once and to count or look for it among
     * the server's requests.
     */
    private static final String DELETE = "/recordings/deleteNpvrRecordings";

    /** Signs in as demo and opens "my recordings" from the drawer of the main screen. */
    private MyRecordingsActivity open() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        // The guide's channels are awaited before the drawer is used, so the guide has finished
        // starting up first.
        waitFor("the channels", () -> ((ListView) guide.findViewById(R.id.nownext_list)).getChildCount() > 0);
        ((NavigationView) guide.findViewById(R.id.navigation_left)).getMenu().performIdentifierAction(R.id.menu_recordings, 0);
        MyRecordingsActivity recordings = launch(MyRecordingsActivity.class, waitForStarted(MyRecordingsActivity.class));
        // The lists are read only after every loader has finished, so ids and row see the loaded
        // recordings.
        waitFor("the recordings", () -> !recordings.getSupportLoaderManager().hasRunningLoaders());
        return recordings;
    }

    /** The list of a tab: 0 recorded, 1 scheduled. */
    private static ListView list(MyRecordingsActivity recordings, int tab) {
        ViewPager pager = recordings.findViewById(R.id.recordings_pager);
        // Only fragments that have been created are registered, so the scheduled tab is selected
        // before its list is read.
        return ((MyRecordingsPagerAdapter) pager.getAdapter()).getRegisteredFragments().get(tab)
                .getView().findViewById(R.id.my_recordings_list);
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Starts after the header rows, because the adapter of a ListView with headers counts them
        // in its positions; the free-space header is not a recording.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ids.add(((RecordingData) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static View row(ListView list, int recordingId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views cover only the rows on screen, so each child is mapped to its adapter
            // position; header positions fail the instanceof check and are skipped.
            int position = list.getFirstVisiblePosition() + i;
            Object item = list.getAdapter().getItem(position);
            if (item instanceof RecordingData && ((RecordingData) item).getId() == recordingId) {
                return list.getChildAt(i);
            }
        }
        // Also thrown when the recording exists but its row is scrolled off screen.
        throw new AssertionError("no row for recording " + recordingId);
    }

    private static void tapIn(View parent, int id) {
        parent.findViewById(id).performClick();
        // Click handlers may post work to the main looper; idling runs it before the test looks at
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays in the opened player, taps the video and its +30 s and -30 s buttons, plays until
     * it has shown ten more seconds, then closes it.
     */
    private Activity watchTenSecondsAndClose(Intent intent, long from) {
        // from is in milliseconds of the recording: 0 for a play from the start, or the bookmark
        // position for a resume.
        RecordingPlaybackActivity player = launch(RecordingPlaybackActivity.class, intent);
        if (intent.getBooleanExtra(RecordingPlaybackActivity.IS_PIN_PROTECTED, false)) {
            // The seed records what was on 50 h ago: at some hours of the day, the PIN-protected film.
            Intent query = waitForStarted(PinQueryActivity.class);
            PinQueryActivity pin = launch(PinQueryActivity.class, query);
            // Enters the PIN 1-2-3-4 on the keypad, then passes the PIN screen's result back to
            // the player so that playback can go on.
            for (int key : new int[] {R.id.pin_enter_button_1, R.id.pin_enter_button_2, R.id.pin_enter_button_3, R.id.pin_enter_button_4}) {
                tap(pin, key);
            }
            returnResult(player, query, pin);
        }
        waitFor("playback", () -> player.playerView.getPlayer() != null && player.playerView.getPlayer().isPlaying());
        Player p = player.playerView.getPlayer();
        // Allows up to five seconds past the expected start, because playback may already have
        // moved on when it is first seen playing.
        assertTrue("starts at " + from + ": " + p.getCurrentPosition(),
                p.getCurrentPosition() >= from && p.getCurrentPosition() < from + 5_000);
        View forward = player.findViewById(R.id.video_player_forward_button);
        // The controls are hidden while playing and are shown by a tap on the video, made here as
        // a down and an up event at one point.
        assertEquals(View.GONE, forward.getVisibility());
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(View.VISIBLE, forward.getVisibility());
        // Checked at the seek target: the emulated clock runs on only in waitFor.
        long at = p.getCurrentPosition();
        tap(player, R.id.video_player_forward_button);
        // The forward button jumps 30 s ahead, and the reply button jumps back by the same amount,
        // each within one second.
        assertEquals(at + 30_000, p.getCurrentPosition(), 1_000);
        tap(player, R.id.video_player_reply_button);
        assertEquals(at, p.getCurrentPosition(), 1_000);
        // The seek back returns to the earlier position, so ten seconds past from can only be
        // reached by playing on.
        waitFor("ten seconds of playback", () -> p.getCurrentPosition() >= from + 10_000);
        tap(player, R.id.video_player_close_button);
        assertTrue(player.isFinishing());
        return player;
    }

    private static void returnResult(Activity caller, Intent request, Activity called) {
        // Delivers the called activity's result code and data to the caller, as if the called one
        // had finished and returned to it.
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheRecordedAndScheduledTabsUnderTheFreeSpace() {
        MyRecordingsActivity recordings = open();
        TabLayout tabs = recordings.findViewById(R.id.tab_layout);
        assertEquals("Recorded", tabs.getTabAt(0).getText().toString());
        assertEquals("Scheduled", tabs.getTabAt(1).getText().toString());
        ListView recorded = list(recordings, 0);
        // Only finished recordings are in the first tab, and a finished one has a play button.
        assertEquals(List.of(9001, 9002), ids(recorded));
        assertEquals(View.VISIBLE, row(recorded, 9002).findViewById(R.id.recording_play_btn).getVisibility());
        String header = ((TextView) recorded.findViewById(R.id.list_header_text)).getText().toString();
        // Accepts for example "12 h 30 min free of 50 h" or "49 h free of 50 h"; rejecting "50 h
        // ..." proves that the seeded recordings use up some of the space.
        assertTrue(header, header.matches("\\d+ h( \\d+ min)? free of 50 h") && !header.startsWith("50 h"));

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView scheduled = list(recordings, 1);
        assertEquals(List.of(9003), ids(scheduled));
        // A scheduled recording has nothing to play yet, so its play button is gone.
        assertEquals(View.GONE, row(scheduled, 9003).findViewById(R.id.recording_play_btn).getVisibility());
    }

    @Test
    public void showsTheErrorViewWhenTheRecordingsCannotBeLoadedAndRetries() {
        signIn("demo", "demo123");
        // As in a freshly started app, no list of recordings has been loaded yet.
        RecordingsUtils.setRecordingData(new RecordingsData());
        server.failNext("/recordings/getNpvrRecordings");
        // Launched directly, not through the guide, so the failed request is the activity's own
        // load.
        MyRecordingsActivity recordings = launch(MyRecordingsActivity.class, new Intent(app, MyRecordingsActivity.class));
        waitFor("the failed load", () -> !recordings.getSupportLoaderManager().hasRunningLoaders());
        ListView recorded = list(recordings, 0);
        // The error view sits in the same page as the list, so it is looked up from the list's
        // parent.
        View page = (View) recorded.getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
        assertEquals(Collections.emptyList(), ids(recorded));

        tapIn(page, R.id.error_refresh_btn);
        // The retry loads the two recorded items after the single failure.
        waitFor("the list", () -> ids(recorded).size() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void playsARecordingFromItsStartAndSavesWhereTheUserStopped() {
        MyRecordingsActivity recordings = open();
        ListView recorded = list(recordings, 0);
        tapIn(row(recorded, 9001), R.id.recording_play_btn);
        Intent request = waitForStarted(RecordingPlaybackActivity.class);
        // Playback of 9001 starts at 0 ms, so the bookmark must be at least 10 s after the ten
        // seconds of play.
        Activity player = watchTenSecondsAndClose(request, 0);

        returnResult(recordings, request, player);
        waitFor("the bookmark", () -> server.requests().contains("/recordings/updateNpvrRecording"));
        waitFor("the saved bookmark", () -> RecordingsUtils.getRecording(request.getIntExtra("channelId", 0),
                request.getLongExtra("epgStartTime", 0)).getPositionSeconds() >= 10);
        // Under 30 s shows that the saved position is where playback stopped, not the +30 s seek
        // target; the recording is found by the channel and EPG start time that the playback
        // request carried.
        assertTrue(RecordingsUtils.getRecording(request.getIntExtra("channelId", 0),
                request.getLongExtra("epgStartTime", 0)).getPositionSeconds() < 30);
    }

    @Test
    public void recordingDetailsPlayFromTheBookmarkAndDelete() {
        MyRecordingsActivity recordings = open();
        ListView recorded = list(recordings, 0);
        View row = row(recorded, 9002);
        // A tap on the row itself, not on its play button, opens the details.
        recorded.performItemClick(row, recorded.getPositionForView(row), 9002);
        RecordingDetailsActivity details = launch(RecordingDetailsActivity.class, waitForStarted(RecordingDetailsActivity.class));
        Toolbar bar = details.findViewById(R.id.tool_bar);
        assertTrue(bar.getMenu().findItem(R.id.action_play_from_bookmark).isVisible());

        bar.getMenu().performIdentifierAction(R.id.action_play_from_bookmark, 0);
        Intent request = waitForStarted(RecordingPlaybackActivity.class);
        // The seeded bookmark of 9002 is 900 s, so playback starts at 900,000 ms.
        Activity player = watchTenSecondsAndClose(request, 900_000);
        returnResult(details, request, player);
        waitFor("the bookmark", () -> server.requests().contains("/recordings/updateNpvrRecording"));
        // The local copy is updated from the server's answer, after the request arrived there.
        waitFor("the saved bookmark", () -> RecordingsUtils.getRecording(3, request.getLongExtra("epgStartTime", 0)).getPositionSeconds() >= 910);
        int bookmark = RecordingsUtils.getRecording(3, request.getLongExtra("epgStartTime", 0)).getPositionSeconds();
        // 910 s is reached by playing ten seconds; 930 s would be the +30 s seek target (900 +
        // 30), which the seek back undid.
        assertTrue("bookmark " + bookmark, bookmark < 930);

        // after a failed request the action can be tried again
        server.failNext(DELETE);
        bar.getMenu().performIdentifierAction(R.id.action_delete_recording, 0);
        // While the request runs the item is disabled; after the failure it is enabled again and
        // the recording is still there.
        waitFor("the action enabled again", () -> bar.getMenu().findItem(R.id.action_delete_recording).isEnabled());

        bar.getMenu().performIdentifierAction(R.id.action_delete_recording, 0);
        waitFor("the deletion", details::isFinishing);
        assertTrue(server.requests().contains(DELETE));
        // After the second delete the screen closes and the local list no longer has the programme
        // of channel 3 at that start time.
        assertFalse(RecordingsUtils.isProgramRecorded(3, request.getLongExtra("epgStartTime", 0)));
    }

    /** Taps the delete item of the open selection mode. */
    private static void tapDeleteInSelectionMode(Activity activity) {
        // The selection mode draws its own bar over the toolbar, with the delete item as a view
        // somewhere inside it.
        View bar = activity.findViewById(androidx.appcompat.R.id.action_mode_bar);
        View delete = find(bar, R.id.action_delete);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view with the id, or null when there is none.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletesOnlyTheCheckedRecordings() {
        MyRecordingsActivity recordings = open();
        ListView recorded = list(recordings, 0);
        View first = row(recorded, 9001);
        // Calls the long-click listener directly, which starts the selection mode with the first
        // row checked.
        recorded.getOnItemLongClickListener().onItemLongClick(recorded, first, recorded.getPositionForView(first), 9001);
        shadowOf(Looper.getMainLooper()).idle();
        // The long press checked the first row; the second is checked and unchecked again.
        assertEquals(View.VISIBLE, row(recorded, 9002).findViewById(R.id.recording_checkbox).getVisibility());
        tapIn(row(recorded, 9002), R.id.recording_checkbox);
        tapIn(row(recorded, 9002), R.id.recording_checkbox);

        tapDeleteInSelectionMode(recordings);
        // Only 9001 was checked, so 9002 is left, and the deletion is sent in one request.
        waitFor("the deletion", () -> ids(recorded).equals(List.of(9002)));
        assertEquals(1, Collections.frequency(server.requests(), DELETE));
        // The checkboxes go away once the selection mode has ended.
        assertEquals(View.GONE, row(recorded, 9002).findViewById(R.id.recording_checkbox).getVisibility());
    }

    @Test
    public void theDeleteActionWithNothingCheckedSendsNothing() {
        MyRecordingsActivity recordings = open();
        // a selection made by a long press and left with Back is not kept for the next mode
        ListView recorded = list(recordings, 0);
        View first = row(recorded, 9001);
        recorded.getOnItemLongClickListener().onItemLongClick(recorded, first, recorded.getPositionForView(first), 9001);
        shadowOf(Looper.getMainLooper()).idle();
        recordings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back closes only the selection mode, not the screen.
        assertFalse(recordings.isFinishing());

        ((Toolbar) recordings.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar's delete item starts a new selection mode with checkboxes and no row
        // checked.
        assertEquals(View.VISIBLE, row(recorded, 9001).findViewById(R.id.recording_checkbox).getVisibility());

        tapDeleteInSelectionMode(recordings);
        assertFalse(server.requests().contains(DELETE));
        // Deleting with nothing checked closes the mode without a request, and the list stays as
        // it was.
        assertEquals(List.of(9001, 9002), ids(recorded));
        assertEquals(View.GONE, row(recorded, 9001).findViewById(R.id.recording_checkbox).getVisibility());
    }
}
