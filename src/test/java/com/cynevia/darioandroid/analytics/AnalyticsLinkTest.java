package com.cynevia.darioandroid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.fragments.membership.MembershipUriHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What analytics makes visible outside the app: a web page the user opens (here a plan
 * upgrade link) carries the install's attribution id, so the page's purchase is counted for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLinkTest {

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void anOpenedPageCarriesTheAttributionId() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MembershipUriHandler.openUri(screen, "https://127.0.0.1/upgrade", "PLUS", "main_screen_upgrade_link");

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        Uri page = Uri.parse(opened.getDataString() != null ? opened.getDataString() : opened.getStringExtra("link"));
        String id = AppsFlyerLib.getInstance().getAppsFlyerUID(user.dario);
        assertFalse(id.isEmpty());
        assertEquals(id, page.getQueryParameter("appsflyer_id"));
        assertEquals("1", page.getQueryParameter("isAndroid"));
    }
}
