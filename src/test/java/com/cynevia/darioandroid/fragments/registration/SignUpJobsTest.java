package com.cynevia.darioandroid.fragments.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpDetailsFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpVerificationFragment;
import com.cynevia.servers.StandInServers;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Signing up with an email: the form, the details page, the code sent to the email, the new account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    private static final String EMAIL = "cy@example.com";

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
        StartTest.closeDatabase();
    }

    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper with real time passing (the forms check what is typed after a pause). */
    private static void await(LoginActivity activity, Class<? extends Fragment> page) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.registration_page_container);
            if (page.isInstance(current) && current.isVisible()) return;
            Thread.sleep(50);
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static void pause() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void signingUpWithTheEmailsCodeCreatesTheAccountAndShowsTheTutorial() throws Exception {
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, true)).setup().get();
        field(signUp.findViewById(R.id.sing_in_fragment_first_email)).setText(EMAIL);
        field(signUp.findViewById(R.id.sing_in_fragment_first_password)).setText("Secret123");
        field(signUp.findViewById(R.id.sing_in_fragment_password_confirmation)).setText("Secret123");
        pause();
        signUp.findViewById(R.id.sign_up_next_button).performClick();

        await(signUp, SignUpDetailsFragment.class);
        field(signUp.findViewById(R.id.sign_up_details_name)).setText("Cy Young");
        pause();
        signUp.findViewById(R.id.sign_up_details_create_button).performClick();

        await(signUp, SignUpVerificationFragment.class);
        EditText code = (EditText) signUp.findViewById(R.id.sing_in_last_screen_verification_code_edit_text);
        code.setText("000000");
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.email_confirmation_code_status).getVisibility());
        String sent = new JsonParser().parse(Dario.getInstance().getPreferences().getEmailConfirmationCodes())
                .getAsJsonObject().get(EMAIL).getAsString();
        code.setText(sent);

        Intent main = StartTest.nextStarted(TabDarioActivity.class, 20);
        assertTrue(main.getBooleanExtra("show_tutorial", false));
        assertEquals(EMAIL, Dario.getInstance().getUserEmail());
    }
}
