package com.evvitix.ixonosott.temp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvitix.ixonosottlibrary.utils.QueryBuilder;
import com.evvitix.ixonosottlibrary.utils.UrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

/** The manifest's application class, run by the host, sets the REST client up from the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildJoinsTest {

    @Test
    public void applicationPointsTheRestClientAtTheConfiguredServer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // With an empty parameter map the URL is the base plus the segments joined by '/', with no
        // query string.
        String url = QueryBuilder.createQuery(new String[]{"customers", "loginApp"}, new LinkedHashMap<>());
        assertEquals("https://localhost/customers/loginApp", url);
        // The web portal URL is that same base, ending in '/'.
        assertEquals("https://localhost/", UrlBuilder.getWebPortalUrl());
        assertEquals(BuildConfig.APPLICATION_ID, QueryBuilder.getAppId());
    }
}
