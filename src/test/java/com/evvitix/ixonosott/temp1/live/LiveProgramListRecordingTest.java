/*
 * Opens the live player from the first now & next row and drives its expandable programme list: it
 * opens the group after the current programme, records it, then deletes the recording. The button
 * helper selects the group's first child so the list scrolls it into view, then finds that child
 * among the visible rows by packed position. shown builds on it and treats a missing row as not
 * shown. After each click the test waits for the buttons to swap and checks that the matching
 * request reached the fake server.
 */
package com.evvitix.ixonosott.temp1.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;

import org.junit.Test;

/** From the programme list of the live player: record the next programme, delete the recording. */
public class LiveProgramListRecordingTest extends AppTestBase {

    @Test
    public void recordsTheNextProgrammeAndDeletesTheRecording() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ListView channels = guide.findViewById(R.id.nownext_list);
        waitFor("the channels", () -> channels.getChildCount() > 0);
        channels.getChildAt(0).findViewById(R.id.channel_logo_layout).performClick();
        LivePlayBackActivity live = launch(LivePlayBackActivity.class, waitForStarted(LivePlayBackActivity.class));
        ExpandableListView programmes = live.findViewById(R.id.live_program_list);
        waitFor("the programmes", () -> programmes.getChildCount() > 0);

        // The user opens the next programme's row.
        LiveProgramAdapter adapter = (LiveProgramAdapter) programmes.getExpandableListAdapter();
        // next is the group one past the programme airing now, so the recording is made for a
        // programme that has not started yet.
        int next = adapter.getCurrentProgramIndex() + 1;
        // Once groups expand, group and list positions differ, so the packed group position is
        // converted to a flat one. Subtracting the first visible position then gives the index
        // among the list's views; for example, flat 5 with first visible 3 is child view 2.
        int flat = programmes.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(next));
        // performItemClick on the group's row opens it as a user's tap would, and idling lets the
        // list lay out the new child row.
        programmes.performItemClick(programmes.getChildAt(flat - programmes.getFirstVisiblePosition()), flat, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(programmes, next, R.id.record_programme_button));

        button(programmes, next, R.id.record_programme_button).performClick();
        // The server accepting the recording is shown by the delete button replacing the record
        // button in the same child row.
        waitFor("the recording", () -> shown(programmes, next, R.id.delete_recording_button));
        assertFalse(shown(programmes, next, R.id.record_programme_button));
        assertTrue(server.requests().contains("/recordings/addNpvrRecording"));

        button(programmes, next, R.id.delete_recording_button).performClick();
        waitFor("the deletion", () -> shown(programmes, next, R.id.record_programme_button));
        assertFalse(shown(programmes, next, R.id.delete_recording_button));
        assertTrue(server.requests().contains("/recordings/deleteNpvrRecordings"));
    }

    /** A button in the opened row of the group, scrolled into view as the user does. */
    private static View button(ExpandableListView list, int group, int id) {
        // setSelectedChild(group, 0, true) expands the group if needed and brings its first child
        // into view; idling lets the list lay it out before the search.
        list.setSelectedChild(group, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible row's flat position is turned into a packed position to find the child
            // row that belongs to the group.
            long packed = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && ExpandableListView.getPackedPositionGroup(packed) == group) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        // Null when the group's child row is not laid out, so callers must handle a missing
        // button.
        return null;
    }

    private static boolean shown(ExpandableListView list, int group, int id) {
        View button = button(list, group, id);
        return button != null && button.getVisibility() == View.VISIBLE;
    }
}
