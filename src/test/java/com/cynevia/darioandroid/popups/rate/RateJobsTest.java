package com.cynevia.darioandroid.popups.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.components.path.UriAlertPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Rating the app: the rate prompt of the deep link, a happy answer leads to the store page, and
 * the prompt then never comes back after entries; a bad answer leads to the survey page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class RateJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        main = user.openMain();
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
    }

    /** The rate prompt of the deep link, answered with this face; its answer's button tapped. */
    private Intent rateAndAnswer(int face) throws Exception {
        Dario.getUriManager().performAction(DarioUri.createInstance(null, UriAlertPath.RATE, new HashMap<>()));
        LoggedInUser.waitFor(() -> main.findViewById(face) != null && main.findViewById(face).isShown());

        LoggedInUser.tap(main.findViewById(face));
        View answer = main.findViewById(R.id.rate_response_popup_button);
        LoggedInUser.waitFor(answer::isShown);
        LoggedInUser.tap(answer);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aHappyRatingOpensTheStorePageAndEndsThePrompts() throws Exception {
        Intent store = rateAndAnswer(R.id.rate_amazing);

        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cynevia.darioandroid", store.getDataString());
        // entries no longer bring the prompt back
        RateUtils.checkShowPopup();
        assertEquals(RateUtils.POPUP_SHOW_NEVER, user.dario.getPreferences().getRatePopupShowMeasurementCount());
    }

    @Test
    public void aBadRatingOpensTheSurveyPage() throws Exception {
        Intent survey = rateAndAnswer(R.id.rate_bad);

        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals(user.dario.getDarioResources().getString("SurveyLinkURL"), survey.getDataString());
        // the page of that link, at the web stand-in
        HttpURLConnection page = (HttpURLConnection) new URL(user.servers.web.baseUrl() + survey.getData().getPath()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<h1>Survey</h1>"));
    }
}
