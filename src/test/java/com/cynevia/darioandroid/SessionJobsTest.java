package com.cynevia.darioandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.registration.LoginActivity;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.cynevia.darioandroid.whatsnew.WhatsNewActivity;
import com.cynevia.servers.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What a signed-in user meets on the main screen: log-out, a refused sync, the tutorial, and the next start. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private StandInServers servers;
    /** The intent the log-in screen opened the main screen with. */
    private Intent main;

    @Before
    public void logIn() throws Exception {
        StartTest.closeDatabase();
        servers = StandInServers.start(0);
        servers.pointAppHere();
        StartTest.registerAccount(servers, StartTest.EMAIL, StartTest.PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, false)).setup().get();
        StartTest.logIn(login, StartTest.EMAIL, StartTest.PASSWORD);
        main = StartTest.nextStarted(TabDarioActivity.class, 20);
    }

    @After
    public void tearDown() {
        servers.stop();
        StartTest.closeDatabase();
    }

    private static void confirm(AlertDialogFragment alert) {
        LoggedInUser.tap(alert.getView().findViewById(R.id.button_ok));
    }

    @Test
    public void logOutClearsTheUserAndReturnsToTheWelcomeScreen() throws Exception {
        TabDarioActivity tab = (TabDarioActivity) StartTest.open(main);

        tab.handleLogout();
        confirm(StartTest.awaitAlert(tab));

        StartTest.nextStarted(WelcomeActivity.class, 10);
        assertEquals("", Dario.getInstance().getUserEmail());
    }

    @Test
    public void aPasswordChangedElsewhereMakesTheNextSyncAskToLogInAgainAndLogsOut() throws Exception {
        // the phone is on Wi-Fi, where the app syncs every ten seconds
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TabDarioActivity tab = (TabDarioActivity) StartTest.open(main);

        // the password changed on another phone: this phone's login is refused at its next sync
        servers.backend.changePassword(StartTest.EMAIL,
                Crypto.generateUserHash(StartTest.EMAIL, "Changed789", Dario.getInstance().getPreferences()));
        AlertDialogFragment alert = StartTest.awaitAlert(tab);
        assertEquals(Dario.getRes().getString("AppDelegateNeedReEnterAlertViewMessage"),
                ((TextView) alert.getView().findViewById(R.id.message)).getText().toString());
        confirm(alert);

        StartTest.nextStarted(WelcomeActivity.class, 10);
        assertEquals("", Dario.getInstance().getUserEmail());

        // offline, the refused password no longer opens the account from the phone's records
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, false)).setup().get();
        StartTest.logIn(login, StartTest.EMAIL, StartTest.PASSWORD);
        assertEquals(Dario.getRes().getString("ASNoInternetConnectionError"),
                ((TextView) StartTest.awaitAlert(login).getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void theNextStartGoesToTheMainScreenOrFirstToWhatsNewAfterAnUpdate() throws Exception {
        Robolectric.buildActivity(TabDarioActivity.class, main).setup().pause().stop().destroy();
        // the start without the splash, as the app itself comes back to this screen
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra(WelcomeActivity.SHOW_SPLASH_ANIMATION_KEY, false);

        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        StartTest.nextStarted(TabDarioActivity.class, 5);

        Dario.getInstance().getPreferences().setAppVersionCode(0);
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        android.app.Activity whatsNew = StartTest.open(StartTest.nextStarted(WhatsNewActivity.class, 5));
        LoggedInUser.tap(whatsNew.findViewById(R.id.whats_new_skip_button));
        StartTest.nextStarted(TabDarioActivity.class, 0);
    }
}
