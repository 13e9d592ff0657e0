/*
 * Exercises the programme details screen reached from the first row of the now-and-next list. It
 * covers playing the ongoing programme from its start in the time-shift player, the PIN gate
 * before protected playback, and recording then deleting the next programme. openDetails, action
 * and select drive the details toolbar, and playing waits for the player to run. enterPin and drag
 * act as the user does on the PIN screen and the seek bar. The toolbar's record and delete actions
 * swap visibility as the recording state changes, which the tests read after each select.
 */
package com.evvitix.ixonosott.temp1.programdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.google.android.exoplayer2.Player;

import org.junit.Test;

/** Programme details: watching a programme from its start, recording it and deleting the recording. */
public class CatchUpAndRecordTest extends AppTestBase {

    /** Signs in and opens the details of the programme on now (or next) on the first channel. */
    ProgramDetailsActivity openDetails(int nowOrNext) {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ListView list = guide.findViewById(R.id.nownext_list);
        waitFor("the channels", () -> list.getChildCount() > 0);
        // nowOrNext is a view id in the row, R.id.program_now or R.id.program_next, and clicking
        // it opens that programme's details.
        list.getChildAt(0).findViewById(nowOrNext).performClick();
        return launch(ProgramDetailsActivity.class, waitForStarted(ProgramDetailsActivity.class));
    }

    static MenuItem action(Activity activity, int id) {
        // Looks the item up on the toolbar's menu, so its visibility is whatever the screen last
        // set.
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(id);
    }

    static void select(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(id, 0);
        // Idling runs the action's posted work before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Player playing(com.evvitix.ixonosott.temp1.securemedia.VideoBaseActivity activity) {
        // Waits for a player to be attached and actually playing, not just prepared.
        waitFor("playback", () -> activity.playerView.getPlayer() != null && activity.playerView.getPlayer().isPlaying());
        return activity.playerView.getPlayer();
    }

    private Intent playFromStart() {
        ProgramDetailsActivity details = openDetails(R.id.program_now);
        // Play-from-start must be offered on the ongoing programme.
        assertTrue(action(details, R.id.action_play_from_start).isVisible());
        select(details, R.id.action_play_from_start);
        return waitForStarted(TimeShiftPlayBackActivity.class);
    }

    @Test
    public void playsTheOngoingProgrammeFromItsStartAndSeeksNoFurtherThanTheLiveEdge() {
        Intent intent = playFromStart();
        TimeShiftPlayBackActivity player = launch(TimeShiftPlayBackActivity.class, intent);
        Player p = playing(player);
        assertTrue(server.requests().contains("/channels/getTimeshiftPlayoutAssets"));
        // Time-shift playback loads a stream whose path begins with /hls/p/.
        assertTrue(p.getCurrentMediaItem().localConfiguration.uri.getPath().startsWith("/hls/p/"));
        // Anything under 10 seconds counts as starting at the programme's start.
        assertTrue("starts at the start: " + p.getCurrentPosition(), p.getCurrentPosition() < 10_000);

        // The user taps the video and drags the seek bar to its far end: playback goes to the live
        // edge, no further. (Checked at the seek: the emulated clock outruns the server's live edge.)
        long elapsed = System.currentTimeMillis() - intent.getLongExtra(TimeShiftPlayBackActivity.PROGRAM_START, 0) * 1000;
        // A tap on the video brings up the controls with the seek bar.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        SeekBar bar = player.findViewById(R.id.seek_bar);
        // A width of zero means the bar has not been laid out yet, and the width is the drag
        // target.
        waitFor("the seek bar", () -> bar.isShown() && bar.getWidth() > 0);
        drag(bar, bar.getWidth());
        // elapsed is now minus the programme start, which is given in seconds, hence the factor of
        // 1000. For 600000 ms elapsed, the position must lie in (580000, 605000]: up to 20 s
        // behind the live edge and at most 5 s past it.
        assertTrue(p.getCurrentPosition() + " near " + elapsed,
                p.getCurrentPosition() > elapsed - 20_000 && p.getCurrentPosition() <= elapsed + 5_000);
    }

    @Test
    public void asksForThePinBeforeLoadingAProtectedProgramme() {
        // The protected flag is added to the intent the details screen started.
        Intent intent = playFromStart().putExtra(TimeShiftPlayBackActivity.IS_PIN_PROTECTED, true);

        // A wrong PIN closes the player; nothing is asked from the server.
        TimeShiftPlayBackActivity player = launch(TimeShiftPlayBackActivity.class, intent);
        enterPin(player, "9999");
        // A wrong PIN closes the player before any asset request is sent.
        assertTrue(player.isFinishing());
        assertFalse(server.requests().contains("/channels/getTimeshiftPlayoutAssets"));

        TimeShiftPlayBackActivity second = launch(TimeShiftPlayBackActivity.class, intent);
        // The right PIN lets the second player load and play.
        enterPin(second, "1234");
        playing(second);
        assertTrue(server.requests().contains("/channels/getTimeshiftPlayoutAssets"));
    }

    @Test
    public void recordsTheNextProgrammeAndDeletesTheRecording() {
        ProgramDetailsActivity details = openDetails(R.id.program_next);
        assertTrue(action(details, R.id.action_record_programme).isVisible());
        assertFalse(action(details, R.id.action_delete_recording).isVisible());
        // Free recording hours before the recording, kept for comparison.
        float free = RecordingsUtils.getRecordingData().getRecordingTotalSpace().getHoursFree();

        select(details, R.id.action_record_programme);
        waitFor("the recording", () -> action(details, R.id.action_delete_recording).isVisible());
        assertFalse(action(details, R.id.action_record_programme).isVisible());
        assertTrue(server.requests().contains("/recordings/addNpvrRecording"));
        // A scheduled recording takes away free space.
        assertTrue(RecordingsUtils.getRecordingData().getRecordingTotalSpace().getHoursFree() < free);

        select(details, R.id.action_delete_recording);
        waitFor("the deletion", () -> action(details, R.id.action_record_programme).isVisible());
        assertFalse(action(details, R.id.action_delete_recording).isVisible());
        assertTrue(server.requests().contains("/recordings/deleteNpvrRecordings"));
        // Deleting the recording gives back the same space, to within 0.01 hours.
        assertEquals(free, RecordingsUtils.getRecordingData().getRecordingTotalSpace().getHoursFree(), 0.01);
    }

    /** Answers the PIN query the player opened, on the PIN screen as the user does. */
    void enterPin(Activity player, String pin) {
        Intent query = waitForStarted(PinQueryActivity.class);
        PinQueryActivity pinScreen = launch(PinQueryActivity.class, query);
        int[] keys = {R.id.pin_enter_button_0, R.id.pin_enter_button_1, R.id.pin_enter_button_2,
                R.id.pin_enter_button_3, R.id.pin_enter_button_4, R.id.pin_enter_button_5, R.id.pin_enter_button_6,
                R.id.pin_enter_button_7, R.id.pin_enter_button_8, R.id.pin_enter_button_9};
        for (char c : pin.toCharArray()) {
            // c - '0' maps the digits '0' to '9' onto keys; any other character falls outside the
            // array and throws.
            tap(pinScreen, keys[c - '0']);
        }
        // The PIN screen finishes by itself after the last digit.
        waitFor("the PIN screen to close", pinScreen::isFinishing);
        // Hands the PIN screen's result back to the player as Android would on return, then idles
        // so the player acts on it.
        shadowOf(player).receiveResult(query, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the seek bar and lets go at x, as a finger does. */
    static void drag(View bar, float x) {
        // Down and up at the same x with no move events in between, so the bar takes x as the
        // touched position.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        // Idling lets the seek bar's listener run before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
