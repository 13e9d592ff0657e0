/*
 * Checks the details screen of a movie and the episode list of a series, each opened from the
 * on-demand landing page through VodTestBase's tap and wait helpers. Both tests toggle the
 * watchlist twice: remove first, since the title starts on the watchlist, then add. After each
 * toggle they check the confirmation toast and the request path the server received.
 */
package com.evvitix.ixonosott.temp1.vod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A series and its episodes, the details of a title and its watchlist actions. */
public class VodDetailsTest extends VodTestBase {

    /**
     * The screen's actions live on the toolbar with id tool_bar, so visibility checks read that
     * menu rather than the activity's options menu.
     */
    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
    }

    /**
     * The request check runs only after the toast has appeared, so it does not look at the
     * server's list before the action has gone through.
     */
    private void toggleWatchlist(Activity screen, int action, String toast, String request) {
        shadowOf(screen).clickMenuItem(action);
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains(request));
    }

    @Test
    public void showsTheDetailsOfAMovieAndAddsAndRemovesItOnTheWatchlist() {
        VodLandingActivity landing = openOnDemand(VodLandingActivity.class);
        tapText(landing, "Winter Kitchen");
        VodDetailsActivity details = launch(VodDetailsActivity.class, waitForStarted(VodDetailsActivity.class));
        waitForText(details, "Winter Kitchen");
        waitForText(details, "Two rival chefs are snowed in at the same mountain hotel.");
        waitForText(details, "Pekka Aho");
        waitForText(details, "Olli Virta, Sara Lind");
        waitForText(details, "Rent 3.99 EUR");
        assertFalse(((TextView) details.findViewById(R.id.vod_duration)).getText().toString().isEmpty());
        // The title is not rented ("Rent 3.99 EUR" is offered), so play-from-start stays hidden.
        assertFalse(menu(details).findItem(R.id.action_play_from_start).isVisible());

        // Remove is offered first, so this movie starts on the watchlist. After removal, the menu
        // must switch to the add action.
        assertTrue(menu(details).findItem(R.id.action_remove_from_watchlist).isVisible());
        toggleWatchlist(details, R.id.action_remove_from_watchlist, "Removed from your watchlist", "/vods/watchlistRemove");
        assertTrue(menu(details).findItem(R.id.action_add_to_watchlist).isVisible());
        toggleWatchlist(details, R.id.action_add_to_watchlist, "Added to your watchlist", "/vods/watchlistAdd");
    }

    @Test
    public void showsTheEpisodesOfASeriesAndAddsAndRemovesTheSeriesOnTheWatchlist() {
        VodLandingActivity landing = openOnDemand(VodLandingActivity.class);
        tapText(landing, "Northern Lights Station");
        // A series opens its own screen with seasons and episodes, not the details screen.
        VodSeriesActivity series = launch(VodSeriesActivity.class, waitForStarted(VodSeriesActivity.class));
        waitForText(series, "Season 1");
        waitForText(series, "Arrival");
        waitForText(series, "The First Storm");
        waitForText(series, "Season 2");

        toggleWatchlist(series, R.id.action_remove_from_watchlist, "Removed from your watchlist", "/vods/watchlistRemove");
        toggleWatchlist(series, R.id.action_add_to_watchlist, "Added to your watchlist", "/vods/watchlistAdd");

        // Tapping an episode row opens the details screen for that episode.
        tapText(series, "Arrival");
        waitForStarted(VodDetailsActivity.class);
    }
}
