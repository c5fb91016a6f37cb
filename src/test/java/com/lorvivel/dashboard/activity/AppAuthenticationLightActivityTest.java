package com.lorvivel.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import com.cynevia.darioandroid.R;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.object.BaseAuthenticationRequest;
import com.lorvivel.server.LorvivelApiStandIn;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.sync.AndroidKeyStoreStandIn;
import com.lorvivel.sync.EnvironmentRoute;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ServerConfig;
import com.lorvivel.sync.SyncManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Phone authentication through the SDK's own screen, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAuthenticationLightActivityTest {

    private static final String PHONE = "+15551234567";

    private Application app;
    private LorvivelApiStandIn server;
    private LorvivelApiClient client;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // a fresh sync manager, as in a fresh process: a sync that another test left waiting holds none here
        Field syncManager = SyncManager.class.getDeclaredField("instance");
        syncManager.setAccessible(true);
        syncManager.set(null, null);
        app = RuntimeEnvironment.getApplication();
        if (WorkManager.getInstance() == null) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        String appUid = app.getString(R.string.lorvivel_app_id);
        server = new LorvivelApiStandIn();
        server.registerApp(appUid, app.getString(R.string.lorvivel_app_secret));
        server.setAppPackage(appUid, "Dario", app.getPackageName());
        server.setAppPermissions(appUid, new JSONArray().put(new JSONObject().put("name", "userLeftHome")));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        LorvivelPreferences.getInstance(app).setEnvironment(new EnvironmentRoute(server.baseUrl(), server.baseUrl(),
                LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
        client = new Builder(app).build();
        client.setAppUid(appUid);
        client.setAppSecret(app.getString(R.string.lorvivel_app_secret));
        client.connect();
    }

    @After
    public void tearDown() throws Exception {
        if (client.isLoggedIn()) {
            final boolean[] signedOut = new boolean[1];
            client.forgetMe(null, false, message -> signedOut[0] = true);
            await(() -> signedOut[0]);
        }
        // the syncs a test started finish (their answers come on the main looper) before the next test
        Field running = SyncManager.class.getDeclaredField("running");
        running.setAccessible(true);
        await(() -> ((Map<?, ?>) running.get(SyncManager.getInstance())).isEmpty());
        server.stop();
    }

    @Test
    public void theCodeSentByTextMessageSignsTheUserInWithTheirPhone() throws Exception {
        final Object[] result = new Object[1];
        assertTrue(client.authenticate(new AuthenticationRequest(BaseAuthenticationRequest.AuthenticationType.LightAuthenticationUi,
                PHONE, null), new AuthenticateCallback() {
            @Override
            public void onSuccess(AuthenticateData data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int errorCode) {
                result[0] = errorCode;
            }
        }));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppAuthenticationLightActivity.class.getName(), started.getComponent().getClassName());
        final AppAuthenticationLightActivity activity = Robolectric.buildActivity(AppAuthenticationLightActivity.class, started).setup().get();
        await(() -> activity.confirmationToken != null);
        String code = server.smsTo(PHONE).get(0).replaceAll("[^0-9]", "");

        // a wrong code is refused with the server's message and the user stays signed out
        activity.phoneNumberInput.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        activity.dialog.getButton(-1).performClick();
        await(() -> activity.phoneNumberLayout.getError() != null);
        assertEquals("Wrong code", activity.phoneNumberLayout.getError().toString());
        assertFalse(client.isLoggedIn());

        activity.phoneNumberInput.setText(code);
        activity.dialog.getButton(-1).performClick();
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

    /** Runs the main looper until done holds, for at most ten seconds. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
