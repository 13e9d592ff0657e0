/*
 * Opens the news list from the TV guide's navigation drawer and checks unread and read titles, the
 * drawer's unread counter, the details screen and the error view. openNews either signs in first
 * or takes a guide that is already open, then picks the news menu item and launches the activity
 * it started. counter and titleColour read state off the drawer and off freshly built rows. The
 * seed holds three items with one read, so the counter starts at 2.
 */
package com.evvitix.ixonosott.temp1.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.data.NewsItemData;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The news list with read marks, an item's body, marking it read and the drawer's counter. */
public class NewsTest extends AppTestBase {

    private NewsListActivity openNews() {
        // Signs in as the demo user and opens the news from a fresh guide.
        return openNews(launch(TvGuideActivity.class, signIn("demo", "demo123")));
    }

    private NewsListActivity openNews(TvGuideActivity guide) {
        NavigationView drawer = guide.findViewById(R.id.navigation_left);
        // The news entry must be visible before it is tapped.
        assertTrue(drawer.getMenu().findItem(R.id.menu_news).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.menu_news, 0);
        return launch(NewsListActivity.class, waitForStarted(NewsListActivity.class));
    }

    private static TextView counter(DrawerActivity list) {
        NavigationView drawer = list.findViewById(R.id.navigation_left);
        // The counter is a TextView inside the news menu item's action view, and every drawer
        // activity has one.
        return drawer.getMenu().findItem(R.id.menu_news).getActionView().findViewById(R.id.action_item_counter);
    }

    private static int titleColour(ListView rows, int position) {
        // Passing a null convertView builds a new row, so the colour shows the adapter's current
        // read state rather than a recycled view's.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.list_item_news_title)).getCurrentTextColor();
    }

    @Test
    public void opensAnUnreadItemAndMarksItRead() {
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        // The poller the app starts (back from the background) brings the unread count to the drawer.
        MainApplication.startBackgroundServices();
        // Robolectric records a started service without running it, so the test builds the poller
        // from that intent and runs its create and start steps itself.
        ServiceController<UpdateService> poller = Robolectric.buildService(UpdateService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        try {
            waitFor("the poller's unread count", () -> counter(guide).getVisibility() == View.VISIBLE);
        } finally {
            // Destroying the poller in finally stops it even when the wait fails.
            poller.destroy();
        }
        assertEquals("2", counter(guide).getText().toString());

        NewsListActivity list = openNews(guide);
        ListView rows = list.findViewById(R.id.news_list);
        waitFor("the news", () -> rows.getCount() == 3);
        // The reference colours come from resources, so the checks hold whatever the palette.
        int unread = list.getColor(R.color.news_list_item_unread_text);
        int read = list.getColor(R.color.news_list_item_read_text);
        // Newest first; the seed has item 31 (the oldest) read.
        assertEquals(unread, titleColour(rows, 0));
        assertEquals(read, titleColour(rows, 2));
        assertEquals(View.VISIBLE, counter(list).getVisibility());
        assertEquals("2", counter(list).getText().toString());

        assertEquals("Service break on Sunday", ((NewsItemData) rows.getItemAtPosition(0)).getTitle());
        // Clicks row 0 with its own view, position 0 and id 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent open = waitForStarted(NewsDetailsActivity.class);
        NewsDetailsActivity details = launch(NewsDetailsActivity.class, open);
        WebView body = details.findViewById(R.id.news_details_body);
        // The body is loaded into the WebView as data, so the test looks for the text in the
        // loaded string.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("between 02:00 and 03:00"));

        // Opening the item marks it read, and the counter drops from 2 to 1.
        waitFor("the read mark", () -> "1".equals(counter(list).getText().toString()));
        assertTrue(server.requests().contains("/customers/markNewsRead"));
        assertEquals(read, titleColour(rows, 0));
    }

    @Test
    public void showsTheErrorViewAndRetries() {
        // Only the next news request fails, so the retry succeeds.
        server.failNext("/customers/getNews");
        NewsListActivity list = openNews();
        View error = list.findViewById(R.id.news_error_view);
        waitFor("the error view", error::isShown);
        ListView rows = list.findViewById(R.id.news_list);
        // A failed load leaves the list empty.
        assertEquals(0, rows.getCount());

        tap(list, R.id.error_refresh_btn);
        waitFor("the news", () -> rows.getCount() == 3);
        assertFalse(error.isShown());
    }
}
