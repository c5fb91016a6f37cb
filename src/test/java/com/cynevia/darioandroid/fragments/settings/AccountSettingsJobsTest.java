package com.cynevia.darioandroid.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.communication.exception.LoginFailedException;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/** Account settings: the password and the email change at the backend; sync now sends new data. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {

    private LoggedInUser user;
    private Dario dario;
    private TabDarioActivity activity;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        dario = user.dario;
        activity = user.openMain();
        activity.switchMenuFragment(AccountSettingsTransitFragment.TAG, false);
        LoggedInUser.idle();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private void type(int row, String text) {
        LoggedInUser.type(activity.findViewById(row).findViewById(R.id.value), text);
    }

    /** The message of the alert the screen shows, once it shows one. */
    private String alertMessage() throws InterruptedException {
        final String[] message = new String[1];
        LoggedInUser.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlertDialogFragment) {
                    message[0] = f.getArguments().getString("message");
                }
            }
            return message[0] != null;
        });
        return message[0];
    }

    private Object login(String email, String password) throws InterruptedException {
        String hash = Crypto.generateUserHash(email, password, dario.getPreferences());
        return LoggedInUser.await(h -> user.http.getAccessTokenForAppServices(h, email, hash));
    }

    @Test
    public void theNewPasswordIsTheOneTheBackendTakes() throws Exception {
        LoggedInUser.tap(activity.findViewById(R.id.account_settings_password_cell));
        LoggedInUser.idle();
        type(R.id.current_password, "Secret123");
        type(R.id.new_password, "Newer4567");
        type(R.id.confirm_password, "Newer4567");
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        assertEquals(dario.getRes().getString("CPVPasswordChangedMessage"), alertMessage());
        assertTrue(login(LoggedInUser.EMAIL, "Secret123") instanceof LoginFailedException);
        Object token = login(LoggedInUser.EMAIL, "Newer4567");
        assertEquals(dario.getAccessToken(), token);
    }

    @Test
    public void aWrongCurrentPasswordChangesNothing() throws Exception {
        LoggedInUser.tap(activity.findViewById(R.id.account_settings_password_cell));
        LoggedInUser.idle();
        type(R.id.current_password, "Wrong9999");
        type(R.id.new_password, "Newer4567");
        type(R.id.confirm_password, "Newer4567");
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        assertEquals(dario.getRes().getString("CPVErrorMessageCurrentPasswordNotValid"), alertMessage());
        assertTrue(login(LoggedInUser.EMAIL, "Newer4567") instanceof LoginFailedException);
    }

    @Test
    public void theNewEmailIsTheOneTheBackendTakes() throws Exception {
        LoggedInUser.tap(activity.findViewById(R.id.account_settings_email_cell));
        LoggedInUser.idle();
        type(R.id.new_email, "kim.lee@example.com");
        type(R.id.password, "Secret123");
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        alertMessage();
        assertTrue(login(LoggedInUser.EMAIL, "Secret123") instanceof LoginFailedException);
        Object token = login("kim.lee@example.com", "Secret123");
        assertEquals(dario.getAccessToken(), token);
    }

    @Test
    public void syncNowSendsTheNewReadingToTheBackend() throws Exception {
        LoggedInUser.waitFor(() -> dario.getEventLogSynchronizer().isSyncFinished());
        DBAdapter.getInstance(dario).addEvent(DarioEventFactory.getNewGlucouseMeasurementEvent(
                141f, MealReference.NONE, null, null, null, System.currentTimeMillis()));

        LoggedInUser.tap(activity.findViewById(R.id.sync_account_button));

        LoggedInUser.waitFor(() -> {
            try {
                HttpURLConnection pull = user.http.getEventLogUrlConnection("POST", "/log/pull");
                user.http.writeToPostRequest(pull, "{\"eventType\":[\"glucoseMeasurementEvent\"]}");
                return new JsonParser().parse(new InputStreamReader(pull.getInputStream(), "UTF-8")).toString().contains("141");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
