package com.lorvivel.standalonesdk.service;

import static com.lorvivel.standalonesdk.service.ApiClientSession.PUSH_TOKEN;
import static com.lorvivel.standalonesdk.service.ApiClientSession.await;
import static com.lorvivel.standalonesdk.service.ApiClientSession.callback;
import static com.lorvivel.standalonesdk.service.ApiClientSession.subscription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.server.LorvivelApiStandIn;
import com.lorvivel.standalonesdk.util.SDKUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK calls the app makes (LorvivelPersonalizationManager), against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvivelApiClientTest {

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
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    @Test
    public void anonymousAuthenticationRegistersTheDeviceAndRequestsItsTokens() throws Exception {
        final List<AuthenticationState> states = new ArrayList<>();
        client.registerAuthStateListener(states::add);
        final Object[] result = new Object[1];
        assertTrue(client.authenticate(new AnonymousAuthenticationRequest(PUSH_TOKEN), callback(result)));
        await(() -> result[0] != null);

        String userId = ((AnonymousAuthenticateData) result[0]).getLorvivelUserId();
        assertNotNull(userId);
        await(() -> client.getAnonymousAuthenticationState() == AuthenticationState.AccessTokenRequested);
        assertTrue(states.contains(AuthenticationState.AccessTokenRequested));
        await(() -> !server.pendingPushes(PUSH_TOKEN).isEmpty());
        assertFalse(client.isLoggedIn());
    }

    @Test
    public void tokenPushSignsTheUserInAndConnectStartsTheSdkAndUserDetailsComeFromTheServer() throws Exception {
        String userId = session.signIn();
        assertTrue(client.isLoggedIn());
        while (shadowOf(app).getNextStartedService() != null) {
            // drops what the sign-in started
        }
        client.connect();
        assertEquals(CoordinatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String token = client.getUserAccessToken();
        assertEquals(userId, server.userOfToken(token));

        final UserDetails[] details = new UserDetails[1];
        client.getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                details[0] = userDetails;
            }

            @Override
            public void onFailure(Bundle bundle, int errorCode) {
                fail("user details failed: " + errorCode);
            }
        });
        await(() -> details[0] != null);
        assertEquals(userId, details[0].getData().getLorvivelId());
    }

    @Test
    public void subscribingToAMomentStoresAWebhookSubscriptionOnTheServer() throws Exception {
        server.defineEvent(new JSONObject().put("name", "userLeftHome").put("state", 2).put("code", "E0001")
                .put("lorvivelId", "def-1").put("params", new JSONArray()));
        // the app subscribes once the SDK reports the anonymous authentication done, where signIn waits
        String userId = session.signIn();

        final String[] identifier = new String[1];
        client.subscribeToEvent("userLeftHome", "acc42_userLeftHome", "dario_webhooks", subscription(identifier));
        await(() -> identifier[0] != null);
        assertEquals("acc42_userLeftHome", identifier[0]);
        JSONObject stored = server.subscriptionsOf(userId).get("acc42_userLeftHome");
        assertEquals("userLeftHome", stored.getString("eventName"));
        assertEquals("dario_webhooks", stored.getString("webhookId"));

        // the same identifier again: the server refuses it and the SDK reports it as already there
        identifier[0] = null;
        client.subscribeToEvent("userLeftHome", "acc42_userLeftHome", "dario_webhooks", subscription(identifier));
        await(() -> identifier[0] != null);
        assertEquals(1, server.subscriptionsOf(userId).size());
    }

    @Test
    public void forgetMeRevokesTheTokenAndSignsOut() throws Exception {
        session.signIn();
        String token = client.getUserAccessToken();
        final Message[] done = new Message[1];
        client.forgetMe(null, false, message -> {
            done[0] = message;
            return true;
        });
        await(() -> done[0] != null);
        assertEquals(1, done[0].arg1);
        assertNull(server.userOfToken(token));
        assertFalse(client.isLoggedIn());
        client.disconnect();
    }

    @Test
    public void authenticationFailsWithoutCallingTheServerOrWithAWrongSecret() throws Exception {
        final Object[] result = new Object[1];
        assertFalse(client.authenticate(new AnonymousAuthenticationRequest(""), callback(result)));
        assertEquals(15, result[0]);

        result[0] = null;
        AnonymousAuthenticationRequest badExternalId = new AnonymousAuthenticationRequest(PUSH_TOKEN) {
            @Override
            public String getExternalId() {
                return "not valid!";
            }
        };
        assertFalse(client.authenticate(badExternalId, callback(result)));
        assertEquals(27, result[0]);

        result[0] = null;
        client.setAppSecret("wrong-secret");
        assertTrue(client.authenticate(new AnonymousAuthenticationRequest(PUSH_TOKEN), callback(result)));
        await(() -> result[0] != null);
        assertEquals(16, result[0]);
        assertTrue(server.pendingPushes(PUSH_TOKEN).isEmpty());

        result[0] = null;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        assertFalse(client.authenticate(new AnonymousAuthenticationRequest(PUSH_TOKEN), callback(result)));
        assertEquals(26, result[0]);
    }

    @Test
    public void subscribingWhileSignedOutFailsAndAnUnknownEventIsNotSent() throws Exception {
        final Integer[] error = new Integer[1];
        client.subscribeToEvent("userLeftHome", "acc42_userLeftHome", "dario_webhooks", failure(error));
        assertEquals(Integer.valueOf(7), error[0]);

        String userId = session.signIn();
        error[0] = null;
        // events are checked against the stored definitions first; an unknown one is dropped
        client.subscribeToEvent("noSuchMoment", "acc42_noSuchMoment", "dario_webhooks", failure(error));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(error[0]);
        assertTrue(server.subscriptionsOf(userId).isEmpty());
    }

    @Test
    public void errorCodesReadAsTheirMessages() {
        assertEquals("No network", SDKUtils.errorCodeToString(3));
        assertEquals("Invalid access token", SDKUtils.errorCodeToString(7));
        assertEquals("Anonymous authentication failed", SDKUtils.errorCodeToString(16));
        assertEquals("Missing required hardware BLUETOOTH or/and LOCATION", SDKUtils.errorCodeToString(26));
        assertEquals("Unknown error", SDKUtils.errorCodeToString(18));
        assertEquals("Unknown error", SDKUtils.errorCodeToString(0));
    }

    private static SubscriptionRequestCallbacks failure(final Integer[] error) {
        return new SubscriptionRequestCallbacks() {
            @Override
            public void onSuccess(String eventName, Bundle resultData, String id) {
                fail("subscribed " + eventName);
            }

            @Override
            public void onFailure(String eventName, Bundle resultData, int errorCode) {
                error[0] = errorCode;
            }
        };
    }
}
