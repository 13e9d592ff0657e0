/*
 * Tests the search screen opened from the landing page's search action. openSearch waits for the
 * landing page's titles before opening it. searches counts the getVods requests the server
 * received, and pause advances the main looper's clock. These are used to check which input sends
 * no request. The tests also check the single "*" query, the not-found view, and a failed request
 * that clears the field and shows the error view.
 */
package com.evvitix.ixonosott.temp1.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.evvitix.ixonosott.temp1.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Searching VOD from the landing page's search action. */
public class VodSearchTest extends VodTestBase {

    private VodSearchActivity openSearch() {
        VodLandingActivity landing = openOnDemand(VodLandingActivity.class);
        waitForText(landing, "Winter Kitchen");
        shadowOf(landing).clickMenuItem(R.id.action_vod_search_main);
        return launch(VodSearchActivity.class, waitForStarted(VodSearchActivity.class));
    }

    private long searches() {
        return server.requests().stream().filter("/vods/getVods"::equals).count();
    }

    /**
     * idleFor runs every main-looper task due within the given time, so delayed searches fire when
     * their delay falls inside it.
     */
    private static void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void findsATitleAfterThePauseAndOpensIt() {
        VodSearchActivity search = openSearch();
        long before = searches();
        type(search, R.id.search_text_input, "harbour");
        pause(900);
        // 900 ms after typing, no getVods request has been counted. tapText then waits for the
        // title before tapping it.
        assertEquals(before, searches());
        tapText(search, "The Long Harbour");
        waitForStarted(VodDetailsActivity.class);
    }

    @Test
    public void searchesFromTwoCharactersOrALoneStarAndShowsNotFoundAndFailures() {
        VodSearchActivity search = openSearch();
        long before = searches();
        type(search, R.id.search_text_input, "n");
        pause(2000);
        // One character sends nothing even after 2000 ms, while a lone "*" is searched.
        assertEquals(before, searches());

        type(search, R.id.search_text_input, "*");
        waitForText(search, "Lanterns");
        waitForText(search, "Night Shift");

        type(search, R.id.search_text_input, "zzz");
        waitFor("the not-found view", () -> search.findViewById(R.id.not_found_search).isShown());
        // The not-found view replaces the earlier results, so "Lanterns" from the "*" search must
        // be gone.
        assertTrue(findText(search.findViewById(R.id.vod_search_list), "Lanterns") == null);

        server.failNext("/vods/getVods");
        type(search, R.id.search_text_input, "night");
        // After the failed request the input field is emptied, and the toast and error view report
        // the failure.
        waitFor("the field cleared", () -> ((EditText) search.findViewById(R.id.search_text_input)).length() == 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("stand-in failure"));
        assertTrue(search.findViewById(R.id.error_view).isShown());
    }
}
