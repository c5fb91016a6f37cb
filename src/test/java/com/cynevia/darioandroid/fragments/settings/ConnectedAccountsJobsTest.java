package com.cynevia.darioandroid.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.fragments.settings.fitness.ConnectedAppsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.uri.utils.UriParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Accounts of other services linked to the user's: the fitness service and the social network. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedAccountsJobsTest {

    private LoggedInUser user;
    private TabDarioActivity activity;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        activity = user.openMain();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void switchingTheFitnessServiceOnSignsInAndKeepsItsToken() throws Exception {
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_apps"));
        LoggedInUser.idle();
        assertEquals(ConnectedAppsTransitFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
        LoggedInUser.tap(activity.findViewById(R.id.fitness_check_box));

        // the sign-in page the web view loads, where the user allows the app
        WebView web = activity.findViewById(R.id.auth_run_keeper_web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(user.servers.fitness.baseUrl() + "/apps/authorize?"));
        String allow;
        try (InputStream in = new URL(page).openStream()) {
            allow = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceFirst("(?s).*href=\"([^\"]+)\".*", "$1");
        }
        HttpURLConnection allowed = (HttpURLConnection) new URL(user.servers.fitness.baseUrl() + allow).openConnection();
        allowed.setInstanceFollowRedirects(false);
        String callback = allowed.getHeaderField("Location");
        // the redirect to the app's callback is caught, not loaded, and the screen does not wait for
        // the token while the service is slow to answer
        synchronized (user.servers.fitness) {
            long start = System.nanoTime();
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
            assertTrue(System.nanoTime() - start < 5_000_000_000L);
        }

        LoggedInUser.waitFor(() -> FitnessAppSyncHelper.isRunKeeperSyncTurnedOn(user.dario));
        String token = FitnessAppSyncHelper.getRunKeeperAccessTokenString(user.dario);
        LoggedInUser.waitFor(() -> {
            try {
                return user.http.getRunKeeperTokenResponse(null).result.contains(token);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theInfoButtonOfTheConnectedAppsShowsTheirHelp() throws Exception {
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_apps"));
        LoggedInUser.idle();
        LoggedInUser.tap(activity.findViewById(R.id.info));

        String help = user.dario.getDarioResources().getString("IPExerciseProfileHelpMessage");
        LoggedInUser.waitFor(() -> shows(activity.getWindow().getDecorView(), help));
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void facebookLinkedFromTheProfileSendsItsTokenThatLogoutClears() throws Exception {
        // the Facebook user the run names (the Facebook stand-in's properties)
        System.setProperty("facebook.id", "10001");
        System.setProperty("facebook.first_name", "Kimberly");
        try {
            Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_personal"));
            LoggedInUser.idle();
            LoggedInUser.tap(activity.findViewById(R.id.settings_edit_button));
            LoggedInUser.tap(activity.findViewById(R.id.facebook_button));

            LoggedInUser.waitFor(() -> user.servers.backend.communityToken(LoggedInUser.EMAIL, "facebook") != null);
            String token = user.dario.getUserFacebookToken();
            assertTrue(user.servers.backend.communityToken(LoggedInUser.EMAIL, "facebook").contains("\"TokenKey\":\"" + token + "\""));
            assertEquals("Kimberly", ((TextView) activity.findViewById(R.id.facebook_name)).getText().toString());
        } finally {
            System.clearProperty("facebook.id");
            System.clearProperty("facebook.first_name");
        }

        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_account"));
        LoggedInUser.idle();
        LoggedInUser.tap(activity.findViewById(R.id.log_out_button));
        LoggedInUser.tap(StartTest.awaitAlert(activity).getView().findViewById(R.id.button_ok));

        LoggedInUser.waitFor(() -> user.servers.backend.communityToken(LoggedInUser.EMAIL, "facebook") == null);
        assertFalse(FacebookController.getInstance().isLoggedIn());
    }
}
