/*
 * Covers the shop item in the TV guide's drawer and the screen it opens. The first test signs in,
 * picks the item and checks the web view's URL: a fixed portal address whose query carries
 * "goto=shop", the stored login token and the restored device uuid. It then fetches that URL
 * itself to see the signed-in page, and checks the web view client: other hosts go to an
 * ACTION_VIEW intent, while same-host links stay in the web view. Finally, it drives the back key
 * through the web view's history. The second test signs out first and expects the bare portal
 * address.
 */
package com.evvitix.ixonosott.temp1.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.SettingUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The shop item opens the web portal signed in as this device; other hosts go to the browser. */
public class ShopTest extends AppTestBase {

    @Test
    public void opensThePortalSignedInAndKeepsOtherHostsOut() throws Exception {
        // signIn's result is the intent that launch starts, so the guide runs with the demo
        // session already stored.
        TvGuideActivity guide = launch(TvGuideActivity.class, signIn("demo", "demo123"));
        NavigationView drawer = guide.findViewById(R.id.navigation_left);
        assertTrue(drawer.getMenu().findItem(R.id.menu_shop).isVisible());
        // Only starts ShopActivity; waitForStarted picks up that intent so launch can run the
        // screen for real.
        drawer.getMenu().performIdentifierAction(R.id.menu_shop, 0);
        ShopActivity shop = launch(ShopActivity.class, waitForStarted(ShopActivity.class));

        WebView web = shop.findViewById(R.id.shop_web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        Uri uri = Uri.parse(page);
        // The part before the query must be exactly the portal path. If the URL had no '?',
        // indexOf would return -1 and substring(0, -1) would throw, so this line also requires a
        // query.
        assertEquals("https://localhost/customer/loginFromDevice", page.substring(0, page.indexOf('?')));
        assertEquals("shop", uri.getQueryParameter("goto"));
        assertEquals(LoginData.getInstance(app).getToken(), uri.getQueryParameter("token"));
        assertEquals(SettingUtils.restoredConfiguration(app).mUuid, uri.getQueryParameter("device_uuid"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Fetches the same URL outside the web view, so the check covers what the server returns
        // for these parameters, not only the string.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Signed in as <span id=\"account\">"));
        }

        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the client handled the link itself instead of loading it. The next lines show
        // that it handled it by starting a browser intent with the unchanged URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://help.example.org/faq"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example.org/faq", browser.getDataString());

        String orders = "https://localhost/customer/orders";
        // False leaves the load to the web view, so a same-host link stays inside the shop.
        assertFalse(client.shouldOverrideUrlLoading(web, orders));
        // The web view's history: the shop page, then the same-host link it kept.
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(orders);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, the activity consumes the back key and the web view steps back
        // to the shop page.
        assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(page, web.getOriginalUrl());
        // The second press finds only the shop page left in history. goBack is not called again,
        // so one invocation is counted for both presses.
        shop.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void withoutASessionTheShopOpensThePortalWithoutLoginParameters() {
        // With the session cleared, the loaded URL must equal the bare address, with no '?' or
        // parameters at all.
        LoginData.getInstance(app).resetData(); // signed out
        ShopActivity shop = launch(ShopActivity.class, new Intent(app, ShopActivity.class));
        WebView web = shop.findViewById(R.id.shop_web_view);
        assertEquals("https://localhost/customer/loginFromDevice", shadowOf(web).getLastLoadedUrl());
    }
}
