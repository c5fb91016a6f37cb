package com.cynevia.darioandroid.popups.rate;

import static org.junit.Assert.assertEquals;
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

import java.util.HashMap;

/**
 * Rating the app: the rate prompt of the deep link, a happy answer leads to the store page, and
 * the prompt then never comes back after entries.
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

    @Test
    public void aHappyRatingOpensTheStorePageAndEndsThePrompts() throws Exception {
        Dario.getUriManager().performAction(DarioUri.createInstance(null, UriAlertPath.RATE, new HashMap<>()));
        LoggedInUser.waitFor(() -> main.findViewById(R.id.rate_amazing) != null && main.findViewById(R.id.rate_amazing).isShown());

        main.findViewById(R.id.rate_amazing).performClick();
        View answer = main.findViewById(R.id.rate_response_popup_button);
        LoggedInUser.waitFor(answer::isShown);
        answer.performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cynevia.darioandroid", store.getDataString());
        // entries no longer bring the prompt back
        RateUtils.checkShowPopup();
        assertEquals(RateUtils.POPUP_SHOW_NEVER, user.dario.getPreferences().getRatePopupShowMeasurementCount());
    }
}
