package com.cynevia.darioandroid.fragments.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.cynevia.servers.StandInServers;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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

    private static LoginActivity openSignUp() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, true)).setup().get();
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

    private void fillEntryForm(LoginActivity signUp) throws InterruptedException {
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_first_email), EMAIL);
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_first_password), PASSWORD);
        LoggedInUser.type(field(signUp, R.id.sing_in_fragment_password_confirmation), PASSWORD);
        pauseAfterTyping();
        LoggedInUser.tap(signUp.findViewById(R.id.sign_up_next_button));
        System.gc(); // while the check runs, as a phone's memory may be collected
    }

    @Test
    public void signingUpWithTheEmailsCodeCreatesTheAccountAndOpensTheMainScreenWithTheTutorial() throws Exception {
        LoginActivity signUp = openSignUp();
        fillEntryForm(signUp);

        waitFor(() -> shows(signUp, SignUpDetailsFragment.class));
        LoggedInUser.type(field(signUp, R.id.sign_up_details_name), "Cy Young");
        pauseAfterTyping();
        LoggedInUser.tap(signUp.findViewById(R.id.sign_up_details_create_button));

        // the code the backend sent to the email, as the app keeps it to compare what is typed
        waitFor(() -> shows(signUp, SignUpVerificationFragment.class));
        String sent = new JsonParser().parse(Dario.getInstance().getPreferences().getEmailConfirmationCodes())
                .getAsJsonObject().get(EMAIL).getAsString();
        EditText code = (EditText) signUp.findViewById(R.id.sing_in_last_screen_verification_code_edit_text);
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
    public void anEmailThatHasAnAccountStaysOnTheEntryPage() throws Exception {
        StartTest.registerAccount(servers, EMAIL, PASSWORD);
        LoginActivity signUp = openSignUp();

        fillEntryForm(signUp);

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Dario.getRes().getString("NUWStep1CanNotCreateNewUserError"), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(signUp, SignUpEntryFragment.class));
        assertEquals(0, signUp.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theTermsOfUseOpenOverTheDetailsPageAndBackReturnsToIt() throws Exception {
        LoginActivity signUp = openSignUp();
        fillEntryForm(signUp);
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
