package com.cynevia.darioandroid.fragments.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpDetailsFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpEntryFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpTermsOfUseFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpVerificationFragment;
import com.cynevia.darioandroid.tutorial.TutorialActivity;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.cynevia.servers.StandInServers;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Signing up with an email: the form, the details page, the code sent to the email, the new account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    private static final String EMAIL = "cy@example.com";
    private static final String PASSWORD = "Secret123";

    private StandInServers servers;
    /** The clock of the forms' pause after typing (their debounce), moved with the main looper's. */
    private final TestScheduler typingClock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        StartTest.closeDatabase();
        servers = StandInServers.start(0);
        servers.pointAppHere();
        RxJavaHooks.setOnComputationScheduler(scheduler -> typingClock);
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        servers.stop();
        StartTest.closeDatabase();
    }

    private static ActivityController<LoginActivity> openSignUp() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, true)).setup();
    }

    /** The text box of a sign-up field. */
    private static EditText field(LoginActivity activity, int id) {
        return ((TextInputLayout) ((ViewGroup) activity.findViewById(id)).getChildAt(0)).getEditText();
    }

    /**
     * Runs the main looper and the typing clock in steps of 10 ms until the condition holds; the
     * requests to the stand-ins run on the app's own threads, so this waits for them up to 20 s.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            typingClock.advanceTimeBy(10, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Lets the forms' pause after typing pass: they take what is typed 400 ms after the last key. */
    private void pauseAfterTyping() {
        typingClock.advanceTimeBy(400, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(LoginActivity activity, Class<? extends Fragment> page) {
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.registration_page_container);
        return page.isInstance(current) && current.isVisible();
    }

    private void fillEntryForm(LoginActivity signUp, String email) throws InterruptedException {
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_first_email), email);
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_first_password), PASSWORD);
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_password_confirmation), PASSWORD);
        pauseAfterTyping();
        LoggedInUser.tap(signUp.findViewById(R.id.sign_up_next_button));
        System.gc(); // while the check runs, as a phone's memory may be collected
    }

    /**
     * Fills the sign-up's pages for the email up to its verification page; the code the backend
     * sent to the email, as the app keeps it to compare what is typed.
     */
    private String codeSentTo(LoginActivity signUp, String email) throws InterruptedException {
        fillEntryForm(signUp, email);
        waitFor(() -> shows(signUp, SignUpDetailsFragment.class));
        LoggedInUser.type(field(signUp, R.id.sign_up_details_name), "Cy Young");
        pauseAfterTyping();
        LoggedInUser.tap(signUp.findViewById(R.id.sign_up_details_create_button));
        waitFor(() -> shows(signUp, SignUpVerificationFragment.class));
        return new JsonParser().parse(Dario.getInstance().getPreferences().getEmailConfirmationCodes())
                .getAsJsonObject().get(email).getAsString();
    }

    private static EditText codeField(LoginActivity signUp) {
        return (EditText) signUp.findViewById(R.id.sing_in_last_screen_verification_code_edit_text);
    }

    @Test
    public void signingUpWithTheEmailsCodeCreatesTheAccountAndOpensTheMainScreenWithTheTutorial() throws Exception {
        LoginActivity signUp = openSignUp().get();
        String sent = codeSentTo(signUp, EMAIL);
        EditText code = codeField(signUp);
        LoggedInUser.type(code, sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0'));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.email_confirmation_code_status).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        LoggedInUser.type(code, sent);

        Intent main = StartTest.nextStarted(TabDarioActivity.class, 20);
        assertTrue(main.getBooleanExtra("show_tutorial", false));
        assertEquals(EMAIL, Dario.getInstance().getUserEmail());
        // the account exists now: the entry page's own check finds it at the backend
        assertNull(new DarioHttpApi(Dario.getInstance()).getUserAccessTokenFromAuthServer(EMAIL, PASSWORD).getError());
        // the main screen opens on the measurement screen, with the tutorial over it
        TabDarioActivity tab = (TabDarioActivity) StartTest.open(main);
        assertTrue(tab.getSupportFragmentManager().findFragmentByTag(MeasurementFragment.TAG).isVisible());
        StartTest.nextStarted(TutorialActivity.class, 0);
        assertFalse(tab.isFinishing());
    }

    @Test
    public void aSecondSignUpAfterALogOutGetsInWithItsOwnCode() throws Exception {
        ActivityController<LoginActivity> first = openSignUp();
        String sent = codeSentTo(first.get(), EMAIL);
        LoggedInUser.type(codeField(first.get()), sent);
        TabDarioActivity main = (TabDarioActivity) StartTest.open(StartTest.nextStarted(TabDarioActivity.class, 20));
        // the finished sign-up page goes, as the system ends a finished activity
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        LoggedInUser.back(); // the Play services dialog

        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_account"));
        LoggedInUser.idle();
        LoggedInUser.tap(main.findViewById(R.id.log_out_button));
        LoggedInUser.tap(StartTest.awaitAlert(main).getView().findViewById(R.id.button_ok));
        Activity welcome = StartTest.open(StartTest.nextStarted(WelcomeActivity.class, 30));
        LoggedInUser.tap(welcome.findViewById(R.id.welcome_get_started_sign_up_button));
        LoginActivity second = (LoginActivity) StartTest.open(StartTest.nextStarted(LoginActivity.class, 0));
        String email = "dee@example.com";
        sent = codeSentTo(second, email);
        // nothing typed yet, nothing said to be wrong
        assertFalse(second.findViewById(R.id.email_confirmation_code_status).isShown());

        LoggedInUser.type(codeField(second), sent);
        StartTest.nextStarted(TabDarioActivity.class, 20);
        assertEquals(email, Dario.getInstance().getUserEmail());
        // the code of the one e-mail that the new address got
        assertEquals(Collections.singletonList(sent), servers.backend.verificationCodes(email));
    }

    @Test
    public void aConfirmationThatDiffersOnlyInLetterCaseKeepsTheNextButtonOff() throws Exception {
        LoginActivity signUp = openSignUp().get();
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_first_email), EMAIL);
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_first_password), PASSWORD);
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_password_confirmation), PASSWORD.toLowerCase());
        pauseAfterTyping();

        assertFalse(signUp.findViewById(R.id.sign_up_next_button).isEnabled());
    }

    @Test
    public void anEmailThatHasAnAccountStaysOnTheEntryPage() throws Exception {
        StartTest.registerAccount(servers, EMAIL, PASSWORD);
        LoginActivity signUp = openSignUp().get();

        fillEntryForm(signUp, EMAIL);

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Dario.getRes().getString("NUWStep1CanNotCreateNewUserError"), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(signUp, SignUpEntryFragment.class));
        assertEquals(0, signUp.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theTermsOfUseOpenOverTheDetailsPageAndBackReturnsToIt() throws Exception {
        LoginActivity signUp = openSignUp().get();
        fillEntryForm(signUp, EMAIL);
        waitFor(() -> shows(signUp, SignUpDetailsFragment.class));

        LoggedInUser.tap(signUp.findViewById(R.id.sign_up_details_terms));
        Fragment terms = signUp.getSupportFragmentManager().findFragmentByTag(SignUpTermsOfUseFragment.TAG);
        assertTrue(terms.isVisible());
        WebView document = (WebView) ((ViewGroup) terms.getView()).getChildAt(0);
        assertTrue(shadowOf(document).getLastLoadedUrl().endsWith("terms.html"));

        signUp.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signUp.getSupportFragmentManager().findFragmentByTag(SignUpTermsOfUseFragment.TAG));
        assertTrue(shows(signUp, SignUpDetailsFragment.class));
    }
}
