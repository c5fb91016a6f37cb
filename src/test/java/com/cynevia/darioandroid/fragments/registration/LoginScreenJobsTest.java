package com.cynevia.darioandroid.fragments.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.RegisterInfo;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpVerificationFragment;
import com.cynevia.servers.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The jobs of the log-in screen besides the log-in itself (StartTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenJobsTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        StartTest.closeDatabase();
        servers = StandInServers.start(0);
        servers.pointAppHere();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static LoginActivity openLogIn() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, false)).setup().get();
    }

    private static String alertText(AlertDialogFragment alert) {
        return ((TextView) alert.getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aForgottenPasswordIsResetForAnAccountAndRefusedForAnUnknownEmail() throws Exception {
        StartTest.registerAccount(servers, StartTest.EMAIL, StartTest.PASSWORD);
        LoginActivity login = openLogIn();

        LoggedInUser.tap(login.findViewById(R.id.get_started_forgot_password_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the popup lies over the page, where the user reaches its field and button
        TextView email = login.findViewById(R.id.forgot_password_email_edit_field).findViewById(R.id.edit_text);
        LoggedInUser.type(email, StartTest.EMAIL);
        LoggedInUser.tap(login.findViewById(R.id.forgot_password_button_ok));

        AlertDialogFragment sent = StartTest.awaitAlert(login);
        assertEquals(Dario.getRes().getString("LVPasswordRecoveryStartedAlertViewText"), alertText(sent));
        sent.dismissAllowingStateLoss();

        LoggedInUser.type(email, "nobody@example.com");
        LoggedInUser.tap(login.findViewById(R.id.forgot_password_button_ok));
        assertEquals(Dario.getRes().getString("LVPasswordRecoveryFailedAlertViewTextUserNotFound"), alertText(StartTest.awaitAlert(login)));
    }

    /** "Measure without logging in" shows after a failed log-in. */
    @Test
    public void theEmergencyButtonOpensTheMainScreenWithoutAnAccount() throws Exception {
        LoginActivity login = openLogIn();
        View emergency = login.findViewById(R.id.get_started_emergency_button);
        assertFalse(emergency.isShown());
        StartTest.logIn(login, "nobody@example.com", "Secret123");
        StartTest.awaitAlert(login).dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LoggedInUser.tap(emergency);

        Intent main = StartTest.nextStarted(TabDarioActivity.class, 0);
        assertTrue(main.getBooleanExtra("is_emergency_mode", false));
        assertTrue(login.isFinishing());
        TabDarioActivity tab = (TabDarioActivity) StartTest.open(main);
        assertNull(tab.getDBAdapter());
    }

    @Test
    public void anInterruptedRegistrationResumesAtTheVerificationCode() throws Exception {
        RegistrationRestoreUtils.setInterruptedRegistrationSession(
                new RegisterInfo("Bo", "Ray", "bo@example.com", "", "Secret123"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        for (int i = 0; i < 400 && login.getSupportFragmentManager().findFragmentByTag(SignUpVerificationFragment.TAG) == null; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(SignUpVerificationFragment.TAG));
    }
}
