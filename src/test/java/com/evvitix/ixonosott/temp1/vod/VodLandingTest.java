/*
 * Checks the on-demand landing page and the grid it opens. The first test waits for the providers
 * heading, the genres and the watchlist titles. It then taps a genre, which must start the grid
 * with genre_id 100, and "See all", which must start the grid with type "watchlist"; each intent
 * is launched to see its titles. The second test makes the grid's first load fail, then recovers
 * through the error view's refresh button.
 */
package com.evvitix.ixonosott.temp1.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvitix.ixonosott.temp1.R;

import org.junit.Test;

/** The VOD landing page and the grid of a genre or of "see all". */
public class VodLandingTest extends VodTestBase {

    @Test
    public void showsProvidersGenresAndWatchlistAndOpensGenreAndSeeAll() {
        VodLandingActivity landing = openOnDemand(VodLandingActivity.class);
        waitForText(landing, "Libraries");
        waitForText(landing, "Drama");
        waitForText(landing, "Documentary");
        waitForText(landing, "Watchlist");
        waitForText(landing, "Winter Kitchen");
        waitForText(landing, "Northern Lights Station");

        tapText(landing, "Drama");
        Intent genre = waitForStarted(VodGridActivity.class);
        // -1 is the default for a missing extra, so an intent without genre_id fails here.
        assertEquals(100, genre.getIntExtra("genre_id", -1));
        VodGridActivity grid = launch(VodGridActivity.class, genre);
        waitForText(grid, "The Long Harbour");
        waitForText(grid, "Night Shift");

        // The landing activity stays alive under Robolectric, so its views can still be tapped
        // after the grid was launched.
        tapText(landing, "See all");
        Intent seeAll = waitForStarted(VodGridActivity.class);
        assertEquals("watchlist", seeAll.getStringExtra("type"));
        VodGridActivity watchlist = launch(VodGridActivity.class, seeAll);
        waitForText(watchlist, "Winter Kitchen");
        waitForText(watchlist, "Northern Lights Station");
        assertTrue(server.requests().contains("/vods/getProviders"));
    }

    @Test
    public void theGridShowsAnErrorAndRetries() {
        VodLandingActivity landing = openOnDemand(VodLandingActivity.class);
        waitForText(landing, "Winter Kitchen");
        // The failure is armed only after the landing page has loaded, so it hits the grid's
        // request and not the landing's.
        server.failNext("/vods/getVods");
        tapText(landing, "Drama");
        VodGridActivity grid = launch(VodGridActivity.class, waitForStarted(VodGridActivity.class));
        waitFor("the error view", () -> grid.findViewById(R.id.error_view).isShown());
        tap(grid, R.id.error_refresh_btn);
        waitForText(grid, "The Long Harbour");
    }
}
