/*
 * Checks the TV guide's now-and-next rows against channel 1's seeded schedule, which onNowAndNext
 * recomputes from the clock. It also checks the error view shown on a failed load and the retry
 * that clears it.
 */
package com.evvitix.ixonosott.temp1.nownext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** The now & next list of the TV guide. */
public class NowNextTest extends AppTestBase {

    /** Channel 1's programme cycle in the seed: each UTC day d starts with programme d % 8 at 00:00. */
    private static final String[] NAMES = {"Morning Report", "News", "Business Today", "News", "World Desk",
            "Evening News", "Debate", "Weather"};
    /**
     * Lengths in minutes, matched to NAMES by index. One full cycle takes 450 minutes, so it does
     * not fit a day evenly, and each day restarts it at its own offset.
     */
    private static final int[] MINUTES = {120, 30, 60, 30, 90, 60, 45, 15};

    /** The names of channel 1's programmes on now and next at the given time. */
    private static String[] onNowAndNext(long now) {
        // day counts whole UTC days since the epoch, t is the start of the programme under test
        // and k is the cycle index of the next one to try.
        long day = now / 86400, t = day * 86400, k = day % 8;
        while (true) {
            int i = (int) (k++ % 8);
            // A programme that would run past midnight is cut there, because the next day starts
            // its own cycle.
            long end = Math.min((day + 1) * 86400, t + MINUTES[i] * 60L);
            if (now < end) {
                // Example: on day 0 at 02:10 (now 7800), Morning Report ends at 7200 and News at
                // 9000, so the answer is News then Business Today. When the current programme is
                // cut at midnight, next is the first programme of day + 1.
                int next = end == (day + 1) * 86400 ? (int) ((day + 1) % 8) : (int) (k % 8);
                return new String[] {NAMES[i], NAMES[next]};
            }
            t = end;
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChannelsWithTheProgrammeOnNowAndNextAndRedrawsEachMinute() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        ListView list = guide.findViewById(R.id.nownext_list);
        waitFor("the channels", () -> list.getChildCount() > 0);
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(server.requests().contains("/channels/getChannelData"));

        // the rows are drawn again on the minute, against the current time (drawn again if a
        // programme ended while they were drawn)
        String[] expected;
        do {
            // Clearing the first row's name means a filled name afterwards proves the row was
            // drawn again; the loop repeats if the expected pair changed during the wait.
            expected = onNowAndNext(System.currentTimeMillis() / 1000);
            ((TextView) list.getChildAt(0).findViewById(R.id.now_channel_name)).setText("");
            // Sixty-one seconds crosses at least one minute boundary, whatever second the clock
            // starts on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        } while (!Arrays.equals(expected, onNowAndNext(System.currentTimeMillis() / 1000)));
        assertEquals(expected[0], text(list.getChildAt(0), R.id.now_channel_name));
        assertEquals(expected[1], text(list.getChildAt(0), R.id.next_channel_name));
    }

    @Test
    public void showsTheErrorViewWhenTheServerFailsAndLoadsAgainOnRetry() {
        // Only the next channel-data request fails.
        server.failNext("/channels/getChannelData");
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        View error = guide.findViewById(R.id.now_next_fragment).findViewById(R.id.error_view);
        waitFor("the error view", error::isShown);
        ListView list = guide.findViewById(R.id.nownext_list);
        assertEquals(0, list.getAdapter().getCount());

        error.findViewById(R.id.error_refresh_btn).performClick();
        waitFor("the channels", () -> list.getAdapter().getCount() == 6);
        // After a successful retry the error view is gone, not just hidden.
        assertEquals(View.GONE, error.getVisibility());
    }
}
