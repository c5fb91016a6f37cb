package com.cynevia.darioandroid.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.ConnectedAppsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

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
        activity.findViewById(R.id.fitness_check_box).performClick();
        LoggedInUser.idle();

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
        // the redirect to the app's callback is caught, not loaded
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));

        assertTrue(FitnessAppSyncHelper.isRunKeeperSyncTurnedOn(user.dario));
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
    public void theLinkedSocialNetworkTokenIsUnlinkedAtLogout() throws Exception {
        // signed in with the social network (its SDK's token), and linked as the app does once the
        // network's Graph answered (the Graph cannot be reached here)
        AccessToken.setCurrentAccessToken(new AccessToken("network-token-1", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("email", "public_profile"), null, null, new Date(System.currentTimeMillis() + 3600000L), null, null));
        user.http.setCommunityToken(null, "facebook", "{\"TokenKey\":\"network-token-1\"}");
        assertTrue(user.servers.backend.communityToken(LoggedInUser.EMAIL, "facebook").contains("network-token-1"));

        activity.switchMenuFragment(AccountSettingsTransitFragment.TAG, false);
        LoggedInUser.idle();
        activity.findViewById(R.id.log_out_button).performClick();
        final AlertDialogFragment[] ask = new AlertDialogFragment[1];
        LoggedInUser.waitFor(() -> (ask[0] = (AlertDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlertDialogFragment).findFirst().orElse(null)) != null);
        ask[0].getView().findViewById(R.id.button_ok).performClick();

        LoggedInUser.waitFor(() -> user.servers.backend.communityToken(LoggedInUser.EMAIL, "facebook") == null);
        assertTrue(AccessToken.getCurrentAccessToken() == null);
    }
}
