package com.cynevia.darioandroid.fragments.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginFailed;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginMethods;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.cynevia.servers.StandInServers;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Logging in with Facebook from the log-in page. The run names the Facebook user with the
 * Facebook stand-in's system properties (facebook.id, facebook.email, facebook.first_name, facebook.last_name).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {

    private static final String ID = "10001";
    private static final String EMAIL = "fay@example.com";

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        StartTest.closeDatabase();
        servers = StandInServers.start(0);
        servers.pointAppHere();
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.email");
        System.clearProperty("facebook.first_name");
        System.clearProperty("facebook.last_name");
        servers.stop();
        StartTest.closeDatabase();
    }

    private static LoginActivity openLogIn() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, false)).setup().get();
    }

    /** Taps the log-in page's Facebook button; returns the main screen the app starts. */
    private static Intent logInWithFacebook(Activity login) throws Exception {
        LoggedInUser.tap(login.findViewById(R.id.get_started_connect_with_facebook_button));
        Intent main = StartTest.nextStarted(TabDarioActivity.class, 30);
        assertEquals(EMAIL, Dario.getInstance().getUserEmail());
        return main;
    }

    @Test
    public void aNewFacebookUserIsRegisteredAndGetsATokenOnceKnown() throws Exception {
        System.setProperty("facebook.id", ID);
        System.setProperty("facebook.email", EMAIL);
        System.setProperty("facebook.first_name", "Fay");
        System.setProperty("facebook.last_name", "Ray");

        Intent started = logInWithFacebook(openLogIn());
        // registered with the email and id that Facebook gave
        assertEquals(HttpURLConnection.HTTP_OK, secretStatus(EMAIL, ID));
        TabDarioActivity main = (TabDarioActivity) StartTest.open(started);
        // the dialog that asks for Play services, which are not here, closed by the back key
        LoggedInUser.back();
        assertEquals(MeasurementFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
        // greeted and kept in the profile with the names Facebook gave
        StartTest.assertReads(Dario.getRes().getString("MCHeyLabel") + " Fay", main.findViewById(R.id.hey_text));
        assertEquals("Fay", DBAdapter.getInstance().getStaticData("sfnm").getValue());
        assertEquals("Ray", DBAdapter.getInstance().getStaticData("slnm").getValue());

        // logged out, the now known user logs in with Facebook again and gets a new token
        String first = Dario.getInstance().getAccessToken();
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_account"));
        LoggedInUser.idle();
        LoggedInUser.tap(main.findViewById(R.id.log_out_button));
        AlertDialogFragment ask = StartTest.awaitAlert(main);
        LoggedInUser.tap(ask.getView().findViewById(R.id.button_ok));
        Activity welcome = StartTest.open(StartTest.nextStarted(WelcomeActivity.class, 30));
        LoggedInUser.tap(welcome.findViewById(R.id.welcome_get_started_login_button));

        logInWithFacebook(StartTest.open(StartTest.nextStarted(LoginActivity.class, 0)));
        assertNotNull(Dario.getInstance().getAccessToken());
        assertNotEquals(first, Dario.getInstance().getAccessToken());
    }

    @Test
    public void withNoFacebookUserNamedTheLogInIsCancelled() throws Exception {
        final List<EventLoginFailed> failures = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void on(EventLoginFailed failed) {
                failures.add(failed);
            }
        };
        DarioEventBus.getInstance().register(listener);
        try {
            LoggedInUser.tap(openLogIn().findViewById(R.id.get_started_connect_with_facebook_button));
            LoggedInUser.waitFor(() -> !failures.isEmpty());
        } finally {
            DarioEventBus.getInstance().unregister(listener);
        }
        assertEquals(EventLoginFailed.LOGIN_ERROR_TYPE.CANCELED, failures.get(0).failureError);
        assertEquals(LoginMethods.FACEBOOK_LOGIN, failures.get(0).loginData.method());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(Dario.getInstance().getAccessToken());
    }

    /** The backend's answer to the secret request of the account registered with the Facebook id. */
    private int secretStatus(String email, String facebookId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(servers.backend.baseUrl() + "/auth/secret/facebook").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"email\":\"" + email + "\",\"facebook_id\":\"" + facebookId + "\"}").getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }
}
