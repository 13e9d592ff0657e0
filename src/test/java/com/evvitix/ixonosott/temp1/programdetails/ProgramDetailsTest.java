/*
 * Drives the TV guide's now & next list to open a programme's details, then checks what the
 * details screen shows and which toolbar actions are visible. openDetails signs in and launches
 * the guide on its first call, taps a programme cell and launches the details activity from the
 * intent that tap started. actions reads five menu items in a fixed order, and the expected
 * boolean arrays follow that order. The first test also fires each visible action and checks what
 * it starts or sends. The second opens three programmes in turn from the same guide.
 */
package com.evvitix.ixonosott.temp1.programdetails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.live.LivePlayBackActivity;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ProgramData;

import org.junit.Test;

/** Programme details opened from the TV guide, with the actions the programme's state allows. */
public class ProgramDetailsTest extends AppTestBase {

    /**
     * Null at the start of each test because JUnit makes a new instance per test; later
     * openDetails calls in the same test reuse this signed-in guide instead of signing in again.
     */
    private TvGuideActivity guide;

    /** Taps the now or next programme of a channel row in the now & next list and opens the details. */
    private ProgramDetailsActivity openDetails(int row, int programView) {
        if (guide == null) {
            guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        }
        ListView list = guide.findViewById(R.id.nownext_list);
        waitFor("the channels", () -> list.getChildCount() > 0);
        // Scrolls the row on screen, and the idle runs the pending layout so that the row has a
        // child view before getChildAt.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, not from the adapter start: for row 5 with
        // position 3 first on screen, the child index is 2.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(programView).performClick();
        return launch(ProgramDetailsActivity.class, waitForStarted(ProgramDetailsActivity.class));
    }

    private static String text(ProgramDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static boolean[] actions(ProgramDetailsActivity details) {
        Menu menu = ((Toolbar) details.findViewById(R.id.tool_bar)).getMenu();
        // Index order: 0 play live, 1 play from start, 2 play from bookmark, 3 record, 4 delete
        // recording.
        int[] ids = {R.id.action_play_live, R.id.action_play_from_start, R.id.action_play_from_bookmark,
                R.id.action_record_programme, R.id.action_delete_recording};
        boolean[] visible = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            visible[i] = menu.findItem(ids[i]).isVisible();
        }
        return visible;
    }

    @Test
    public void tappingTheProgrammeOnNowShowsItsDetailsAndActions() {
        ProgramDetailsActivity details = openDetails(0, R.id.program_now);
        ChannelData channel = details.getIntent().getParcelableExtra("channelData");
        // The details intent carries the whole channel and the index of the programme in its EPG
        // list, so the expected texts are read from the same data the screen got.
        ProgramData program = channel.getEPGData().getProgramData().get(details.getIntent().getIntExtra("programIndex", -1));
        assertEquals(1, channel.getChannelId());
        assertTrue(program.isOnGoing());
        assertEquals(program.getName(), text(details, R.id.program_detail_title));
        assertEquals(program.getDescription(), text(details, R.id.program_detail_description));
        assertFalse(text(details, R.id.program_detail_starting_date_time).isEmpty());
        assertFalse(text(details, R.id.program_detail_duration).isEmpty());
        assertTrue(details.findViewById(R.id.program_detail_expiration_date_time).isShown());
        // a logo is given, so the channel name is not shown in its place
        assertFalse(details.findViewById(R.id.program_detail_channel_name).isShown());
        waitFor("the programme image", () -> ((ImageView) details.findViewById(R.id.program_details_image)).getDrawable() != null);
        waitFor("the channel logo", () -> ((ImageView) details.findViewById(R.id.program_detail_channel_logo)).getDrawable() != null);

        // play live, play from start and record; no recording to play or delete
        assertArrayEquals(new boolean[] {true, true, false, true, false}, actions(details));

        Menu menu = ((Toolbar) details.findViewById(R.id.tool_bar)).getMenu();
        menu.performIdentifierAction(R.id.action_play_live, 0);
        // Each action is checked only through the intent it started, without launching the started
        // player.
        assertEquals(1, waitForStarted(LivePlayBackActivity.class).getIntExtra("channelId", -1));
        menu.performIdentifierAction(R.id.action_play_from_start, 0);
        Intent timeShift = waitForStarted(TimeShiftPlayBackActivity.class);
        // Start-over must start at the programme's own start time, which is passed as a long
        // extra.
        assertEquals(program.getStartTime(), timeShift.getLongExtra("program_start", -1));
        menu.performIdentifierAction(R.id.action_record_programme, 0);
        // Recording is checked on the server side first, and only then on the menu.
        waitFor("the recording", () -> server.requests().contains("/recordings/addNpvrRecording"));
        // Once the programme is recorded, delete becomes visible and record is hidden, so the menu
        // is rebuilt from the new state.
        waitFor("the delete action", () -> actions(details)[4]);
        assertFalse(actions(details)[3]);
    }

    @Test
    public void offersOnlyTheActionsTheProgrammeAllows() {
        // the next programme on a recordable channel can only be recorded
        assertArrayEquals(new boolean[] {false, false, false, true, false},
                actions(openDetails(0, R.id.program_next)));
        // a channel that cannot be recorded: live and start-over only
        assertArrayEquals(new boolean[] {true, true, false, false, false},
                actions(openDetails(1, R.id.program_now)));
        // a channel outside the customer's package: nothing
        assertArrayEquals(new boolean[] {false, false, false, false, false},
                actions(openDetails(5, R.id.program_now)));
    }
}
