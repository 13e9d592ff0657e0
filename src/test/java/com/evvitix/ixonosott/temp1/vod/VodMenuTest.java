package com.evvitix.ixonosott.temp1.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;

import org.junit.Test;

/**
 * The on-demand screen of a build with bool vod_landing_page false: run as
 * DrawerActivity.getMainActivityIntent() and the drawer's menu start it then.
 */
public class VodMenuTest extends VodTestBase {

    @Test
    public void listsProvidersAndGenresInTheDrawerAndShowsTheChosenGrid() {
        signIn("demo", "demo123");
        VodMenuActivity menu = launch(VodMenuActivity.class, new Intent(app, VodMenuActivity.class)
                .putExtra(DrawerActivity.INIT_SECURE_CLINT, true));
        // The first genre of the first provider is shown until the user chooses.
        waitForText(menu, "The Long Harbour");
        shadowOf(menu).clickMenuItem(R.id.action_vod_filter);
        frames(menu);
        waitForText(menu, "Docs & Series");
        // one watchlist row, the one the drawer list handles
        assertEquals(1, count(menu.findViewById(R.id.genres_list_container), R.id.vod_watchlist_id));

        tapText(menu, "Docs & Series");
        tapText(menu, "Documentary");
        frames(menu);
        waitForText(menu, "Paper Planets");

        shadowOf(menu).clickMenuItem(R.id.action_vod_filter);
        frames(menu);
        tapText(menu, "Docs & Series");
        tapText(menu, "Watchlist");
        waitForText(menu, "Winter Kitchen");
        waitForText(menu, "Northern Lights Station");
    }

    private static int count(View view, int id) {
        int n = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }
}
