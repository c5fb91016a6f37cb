package com.cynevia.darioandroid.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.externallink.ExternalLinkActivity;
import com.cynevia.darioandroid.fragments.help.TermsOfUseFragment;
import com.cynevia.darioandroid.fragments.logbook.chart.ChartFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.reminders.RemindersTransitFragment;
import com.cynevia.darioandroid.uri.utils.UriParseException;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.cynevia.darioandroid.uri.utils.UriUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** lsi-dario:// links: kept until the main screen resumes, then they open screens or send the logs. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {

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
    public void aLinkBeforeTheMainScreenOpensItsScreenOnceTheMainScreenResumes() throws Exception {
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/tos"));
        assertTrue(Dario.getUriManager().isPendingUriAvailable());

        user.openMain();

        assertEquals(TermsOfUseFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
        assertTrue(!Dario.getUriManager().isPendingUriAvailable());
    }

    @Test
    public void aLinkKeptWhileNoUserIsLoggedInIsStillKeptWhenTheMainScreenResumes() throws Exception {
        user.openMain();
        // the user's credentials are gone, as after a logout
        user.dario.clearUserCredentials("test");
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/tos"));

        user.leaveAndReturn();

        assertTrue(Dario.getUriManager().isPendingUriAvailable());
    }

    @Test
    public void aLinkOnTheMainScreenSwitchesToItsScreen() throws Exception {
        user.openMain();
        assertTrue(!RemindersTransitFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag()));

        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_reminders"));
        LoggedInUser.idle();

        assertEquals(RemindersTransitFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
    }

    @Test
    public void aLinkToADayOpensTheLogbookChartOfAUserWithNoReadingsToo() throws Exception {
        TabDarioActivity activity = user.openMain();

        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/logbook?view=chart&date=2024-01-01"));
        LoggedInUser.idle();

        // the chart's spinner, shown while it looks for the day, goes once it has looked
        ViewGroup chart = (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag(ScreenSwitchController.getFragmentTag(ChartFragment.class)).getView();
        View spinner = chart.getChildAt(chart.getChildCount() - 1);
        assertTrue(spinner instanceof ProgressBar);
        LoggedInUser.waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    @Test(expected = UriParseException.class)
    public void aLinkOfAnotherSchemeIsRefused() throws Exception {
        UriParser.parse("http://main/tos");
    }

    @Test
    public void theSendLogsLinkMailsTheZippedLogsThroughTheLogProvider() throws Exception {
        TabDarioActivity activity = user.openMain();

        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://util/send_logs"));

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("logs@localhost", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(zip)) {
            assertEquals('P', in.read());
            assertEquals('K', in.read());
        }
    }

    @Test
    public void aWebLinkInAMessageOpensInTheInAppBrowser() throws Exception {
        TabDarioActivity activity = user.openMain();
        String page = user.servers.web.baseUrl() + "/news/";

        UriUtils.openUri(activity, page);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalLinkActivity.class.getName(), opened.getComponent().getClassName());
        ExternalLinkActivity browser = Robolectric.buildActivity(ExternalLinkActivity.class, opened).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.external_link_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
