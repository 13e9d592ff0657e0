package com.evvitix.ixonosott.temp1.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.programdetails.ProgramDetailsActivity;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;

/** The EPG grid of the TV guide. */
public class EpgGridTest extends AppTestBase {

    private View epg;

    /** The grid's days are the device's days: a test that would run across midnight starts after it. */
    @Before
    public void notAcrossMidnight() throws InterruptedException {
        long left = dayStart(1) * 1000 - System.currentTimeMillis();
        if (left < 60_000) {
            Thread.sleep(left + 1_000);
        }
    }

    /** Opens the TV guide as signed in, and its EPG view once now & next has loaded. */
    private void openEpg() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        waitFor("now & next", () -> ((ListView) guide.findViewById(R.id.nownext_list)).getChildCount() > 0);
        ((Toolbar) guide.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.tv_guide_action_epg, 0);
        epg = guide.findViewById(R.id.epg_list_fragment);
        waitFor("the grid", () -> epg.isShown() && row(0).isShown());
        assertFalse(guide.findViewById(R.id.now_next_fragment).isShown());
    }

    /** The programme row of the channel at the position in the grid. */
    private RecyclerView row(int position) {
        ListView list = epg.findViewById(R.id.epg_list_view);
        View channel = list.getChildAt(position - list.getFirstVisiblePosition());
        return channel == null ? null : channel.findViewById(R.id.channel_epg_list);
    }

    private static ProgramData program(RecyclerView row, int position) {
        return ((EpgAdapter) row.getAdapter()).getItemForPosition(position);
    }

    /** Start of the local day dayOffset days from today, in Unix seconds. */
    private static long dayStart(int dayOffset) {
        return LocalDate.now().plusDays(dayOffset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private int channelRequests() {
        return Collections.frequency(server.requests(), "/channels/getChannelData");
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            epg.findViewById(id).performClick();
        }
    }

    /** Waits until the grid shows the day, loaded with one more request to the server. */
    private void waitForDay(int dayOffset, int requestsBefore) {
        waitFor("day " + dayOffset, () -> row(0) != null && row(0).isShown()
                && program(row(0), 0).getStartCutOffTime() == dayStart(dayOffset));
        assertEquals(requestsBefore + 1, channelRequests());
    }

    private View nowLine() {
        return epg.findViewById(R.id.epg_list_now_line_view);
    }

    @Test
    public void showsTodayScrollsToNowOpensProgrammesAndMarksRecordingsOfEarlierDays() {
        openEpg();
        assertEquals(6, ((ListView) epg.findViewById(R.id.epg_list_view)).getAdapter().getCount());
        assertEquals(dayStart(0), program(row(0), 0).getStartCutOffTime());
        // the grid opens at the current time, which the now line marks
        assertTrue(nowLine().isShown());
        int nowLineWidth = nowLine().getLayoutParams().width;

        // dragged away, and back with "now"
        View grid = epg.findViewById(R.id.epg_view);
        long t = SystemClock.uptimeMillis();
        float y = grid.getHeight() / 2f, w = grid.getWidth();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, w * 0.1f, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(nowLine().isShown());
        tap(R.id.epg_date_bar_now_image, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(nowLine().isShown());
        assertTrue(Math.abs(nowLine().getLayoutParams().width - nowLineWidth) <= 2);

        // a tapped programme opens its details
        RecyclerView row = row(0);
        int position = row.getChildAdapterPosition(row.getChildAt(row.getChildCount() - 1));
        row.getChildAt(row.getChildCount() - 1).performClick();
        Intent details = waitForStarted(ProgramDetailsActivity.class);
        ChannelData channel = details.getParcelableExtra("channelData");
        assertEquals(1, channel.getChannelId());
        assertEquals(program(row, position).getStartTime(),
                channel.getEPGData().getProgramData().get(details.getIntExtra("programIndex", -1)).getStartTime());

        // back to the day of the seeded recording on channel 1 (26 hours ago): the server sends
        // that day, and the recorded programme carries the recorded mark, the next one the catch-up mark
        RecordingData[] recording = new RecordingData[1];
        waitFor("the recordings", () -> {
            for (RecordingData r : RecordingsUtils.getRecordingData().getRecordings()) {
                if (r.getChannelId() == 1 && r.getEpgStartTime() < System.currentTimeMillis() / 1000 - 86400) {
                    recording[0] = r;
                }
            }
            return recording[0] != null;
        });
        long start = recording[0].getEpgStartTime();
        int day = (int) ChronoUnit.DAYS.between(LocalDate.now(),
                Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault()).toLocalDate());
        int requests = channelRequests();
        tap(R.id.epg_date_bar_previous_image, -day);
        waitForDay(day, requests);
        RecyclerView recordedRow = row(0);
        int recorded = 0;
        while (program(recordedRow, recorded).getStartTime() != start) {
            recorded++;
        }
        assertEquals(R.drawable.epg_recorded_corner, corner(recordedRow, recorded));
        assertEquals(R.drawable.epg_catchup_corner, corner(recordedRow, recorded + 1));
    }

    /** The corner mark of the programme at the position, scrolled into view. */
    private static int corner(RecyclerView row, int position) {
        row.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView corner = row.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.epg_program_item_corner_image);
        assertTrue(corner.isShown());
        return shadowOf(corner.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void movesDayByDayWithinSevenDaysBackAndFourteenAheadAndRetriesAFailedDay() {
        openEpg();
        // eight quick taps back: one request, for the earliest day
        int requests = channelRequests();
        tap(R.id.epg_date_bar_previous_image, 8);
        waitForDay(-7, requests);
        tap(R.id.epg_date_bar_previous_image, 1);
        tap(R.id.epg_date_bar_next_image, 1);
        waitForDay(-6, requests + 1);
        tap(R.id.epg_date_bar_next_image, 21);
        waitForDay(14, requests + 2);

        server.failNext("/channels/getChannelData");
        tap(R.id.epg_date_bar_previous_image, 1);
        View error = epg.findViewById(R.id.error_view);
        waitFor("the error view", error::isShown);
        error.findViewById(R.id.error_refresh_btn).performClick();
        waitForDay(13, requests + 4);
        assertFalse(error.isShown());
    }
}
