package com.lorvivel.dashboard.activity;

import static com.cynevia.darioandroid.LoggedInUser.tap;
import static com.cynevia.darioandroid.LoggedInUser.type;
import static com.lorvivel.standalonesdk.service.ApiClientSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.lorvivel.android.service.CommandService;

import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.object.BaseAuthenticationRequest;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.server.LorvivelApiStandIn;
import com.lorvivel.standalonesdk.service.ApiClientSession;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.lorvivel.sync.ApiStringResponseListener;
import com.lorvivel.sync.ErrorAwareResponseListener;
import com.lorvivel.sync.PermissionsFragment;
import com.lorvivel.sync.PhoneLoginFragment;
import com.lorvivel.sync.PhoneVerificationFragment;
import com.lorvivel.sync.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.Callable;

/**
 * Phone authentication through the SDK's own screens (the light one and the full one), against the
 * API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAuthenticationLightActivityTest {

    private static final String PHONE = "+15551234567";

    private ApiClientSession session;
    private Application app;
    private LorvivelApiStandIn server;
    private LorvivelApiClient client;

    @Before
    public void setUp() throws Exception {
        session = new ApiClientSession();
        app = session.app;
        server = session.server;
        client = session.client;
        server.setAppPackage(session.appUid, "Dario", app.getPackageName());
        server.setAppPermissions(session.appUid, new JSONArray().put(new JSONObject().put("name", "userLeftHome")));
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /** A callback that keeps its answer: the data, or the error code. */
    private static AuthenticateCallback answerInto(final Object[] result) {
        return new AuthenticateCallback() {
            @Override
            public void onSuccess(AuthenticateData data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int errorCode) {
                result[0] = errorCode;
            }
        };
    }

    @Test
    public void theCodeSentByTextMessageSignsTheUserInWithTheirPhone() throws Exception {
        final Object[] result = new Object[1];
        assertTrue(client.authenticate(new AuthenticationRequest(BaseAuthenticationRequest.AuthenticationType.LightAuthenticationUi,
                PHONE, null), answerInto(result)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppAuthenticationLightActivity.class.getName(), started.getComponent().getClassName());
        final AppAuthenticationLightActivity activity = Robolectric.buildActivity(AppAuthenticationLightActivity.class, started).setup().get();
        await(() -> activity.confirmationToken != null);
        String code = server.smsTo(PHONE).get(0).replaceAll("[^0-9]", "");

        // a wrong code is refused with the server's message and the user stays signed out
        type(activity.phoneNumberInput, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        tap(activity.dialog.getButton(-1));
        await(() -> activity.phoneNumberLayout.getError() != null);
        assertEquals("Wrong code", activity.phoneNumberLayout.getError().toString());
        assertFalse(client.isLoggedIn());

        type(activity.phoneNumberInput, code);
        tap(activity.dialog.getButton(-1));
        await(() -> client.isLoggedIn());

        final String[] phone = new String[1];
        client.getUserPhone(new UserPhoneCallbacks() {
            @Override
            public void onSuccess(UserPhone userPhone) {
                phone[0] = userPhone.phone;
            }

            @Override
            public void onFailure(Bundle bundle, int errorCode) {
                fail("user phone failed: " + errorCode);
            }
        });
        await(() -> phone[0] != null);
        assertEquals(PHONE, phone[0]);
    }

    @Test
    public void aPhoneTheScreenCannotTakeAsGivenIsAskedFor() throws Exception {
        assertTrue(client.authenticate(new AuthenticationRequest(BaseAuthenticationRequest.AuthenticationType.LightAuthenticationUi,
                "+1 555 123 4567", null), answerInto(new Object[1])));
        final AppAuthenticationLightActivity activity = Robolectric.buildActivity(AppAuthenticationLightActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> activity.dialog.isShowing() && activity.dialog.getButton(-1).isEnabled());
        type(activity.phoneNumberInput, PHONE);
        tap(activity.dialog.getButton(-1));
        await(() -> activity.confirmationToken != null);
    }

    @Test
    public void theConvenienceFormAsksForThePhoneAndAnswersItsCallback() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Object[] result = new Object[1];
        assertTrue(client.authenticate(answerInto(result)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppAuthenticationLightActivity.class.getName(), started.getComponent().getClassName());
        final AppAuthenticationLightActivity activity = Robolectric.buildActivity(AppAuthenticationLightActivity.class, started).setup().get();
        await(() -> activity.dialog.getButton(-1).isEnabled());
        type(activity.phoneNumberInput, PHONE);
        tap(activity.dialog.getButton(-1));
        await(() -> activity.confirmationToken != null);

        type(activity.phoneNumberInput, server.smsTo(PHONE).get(0).replaceAll("[^0-9]", ""));
        tap(activity.dialog.getButton(-1));
        await(() -> result[0] != null);
        assertEquals(server.userOfToken(((AuthenticateData) result[0]).getAccessToken()), ((AuthenticateData) result[0]).getLorvivelUserId());
    }

    @Test
    public void theFullScreensSignANewPhoneUpOnceItsCodeComesBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Object[] result = new Object[1];
        final AppAuthenticationActivity activity = openTheCodeScreen(result);
        String code = server.smsTo(PHONE).get(0).replaceAll("[^0-9]", "");

        final TextInputLayout codeLayout = (TextInputLayout) activity.findViewById(R.id.phone_verification_layout);
        type((TextView) activity.findViewById(R.id.phone_verification_code), String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        tap(activity.findViewById(R.id.phone_verification_fragment_phone_details_approve_btn));
        runServicesUntil(() -> codeLayout.getError() != null && codeLayout.getError().length() > 0);
        assertEquals(activity.getString(R.string.lorvivel_sdk_error_invalidate_phone_verification_code), codeLayout.getError().toString());
        assertFalse(client.isLoggedIn());

        type((TextView) activity.findViewById(R.id.phone_verification_code), code);
        tap(activity.findViewById(R.id.phone_verification_fragment_phone_details_approve_btn));
        runServicesUntil(() -> result[0] != null);
        AuthenticateData data = (AuthenticateData) result[0];
        assertEquals(PHONE, server.user(data.getLorvivelUserId()).getString("phone"));
        assertEquals(data.getLorvivelUserId(), server.userOfToken(data.getAccessToken()));
        Field inProgress = LorvivelApiClient.class.getDeclaredField("isAuthInProgress");
        inProgress.setAccessible(true);
        assertFalse(inProgress.getBoolean(client));
    }

    @Test
    public void theCodeTextMessageSignsInOnTheFullScreensAndOtherMessagesLeaveTheTypedCode() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS);
        final Object[] result = new Object[1];
        AppAuthenticationActivity activity = openTheCodeScreen(result);

        TextView codeInput = (TextView) activity.findViewById(R.id.phone_verification_code);
        type(codeInput, "12");
        app.sendBroadcast(textMessage("See you at 5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", codeInput.getText().toString());

        app.sendBroadcast(textMessage(server.smsTo(PHONE).get(0)));
        runServicesUntil(() -> result[0] != null);
        assertEquals(server.userOfToken(((AuthenticateData) result[0]).getAccessToken()), ((AuthenticateData) result[0]).getLorvivelUserId());
    }

    @Test
    public void theHelpLinkOnAPhoneWithoutAMailAppLeavesThePhoneScreenOpen() throws Exception {
        final AppAuthenticationActivity activity = openTheCodeScreen(new Object[1]);
        tap(activity.findViewById(R.id.change_phone_number));
        await(() -> activity.fragmentManager.findFragmentById(R.id.login_activity_fragments_container) instanceof PhoneLoginFragment);
        // no app on the phone handles a mail link
        shadowOf(app).checkActivities(true);
        tap(activity.findViewById(R.id.login_help));
        assertTrue(activity.fragmentManager.findFragmentById(R.id.login_activity_fragments_container) instanceof PhoneLoginFragment);
    }

    @Test
    public void anOAuthFailureReplyWithoutErrorsIsReportedAsAnUnexpectedError() throws Exception {
        final String[] errors = new String[2];
        JSONObject reply = new JSONObject().put("status", "failure");
        new ApiStringResponseListener(errorInto(errors, 0), null).onResponse(reply);
        new ErrorAwareResponseListener(errorInto(errors, 1), null).onResponse(reply.put("errors", new JSONArray()));
        assertEquals("Unexpected error occurred", errors[0]);
        assertEquals("Unexpected error occurred", errors[1]);
    }

    /** A listener of a request's reply that keeps its error at errors[index]. */
    private static ResponseListener errorInto(final String[] errors, final int index) {
        return new ResponseListener() {
            @Override
            public void onResultSuccess(BaseResponseData responseData, Object originalBody) {
                fail("a failure reply succeeded");
            }

            @Override
            public void onResultError(String error, Object originalBody) {
                errors[index] = error;
            }
        };
    }

    /** The broadcast of a received text message: one SMS-DELIVER PDU (GSM, UCS-2 text) from 5555. */
    private static Intent textMessage(String text) throws Exception {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x55, 0x55, 0, 8, 0x62, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length});
        pdu.write(body);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /** Runs the command services the screens start, as the system does, until done holds. */
    private void runServicesUntil(final Callable<Boolean> done) throws Exception {
        await(() -> {
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (CommandService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(CommandService.class, service).create().startCommand(0, 1);
                }
            }
            return done.call();
        });
    }

    /** Opens the full screens for PHONE, which has no user yet, approves the app and waits for the code screen. */
    private AppAuthenticationActivity openTheCodeScreen(Object[] result) throws Exception {
        // the host app's signing certificate, which a device's package manager holds for each installed app
        byte[] certificate = "Dario release certificate".getBytes(StandardCharsets.UTF_8);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        server.setAppKeyHash(session.appUid, Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(certificate)));
        assertTrue(client.authenticate(new AuthenticationRequest(BaseAuthenticationRequest.AuthenticationType.FullAuthenticationUi,
                PHONE, null), answerInto(result)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppAuthenticationActivity.class.getName(), started.getComponent().getClassName());
        final AppAuthenticationActivity activity = Robolectric.buildActivity(AppAuthenticationActivity.class, started).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.fragment_present_message_spitter_message_title_view)).getText()
                .toString().startsWith("Dario "));
        assertTrue(activity.fragmentManager.findFragmentById(R.id.login_activity_fragments_container) instanceof PermissionsFragment);

        // the phone has no user yet: the login is refused, and the screen signs it up
        tap(activity.findViewById(R.id.approve_layout));
        runServicesUntil(() -> activity.fragmentManager.findFragmentById(R.id.login_activity_fragments_container) instanceof PhoneVerificationFragment);
        return activity;
    }
}
