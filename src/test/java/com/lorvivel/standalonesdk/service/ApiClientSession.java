package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkManager;
import androidx.work.WorkStatus;
import androidx.work.impl.WorkManagerInitializer;

import com.cynevia.darioandroid.R;
import com.lorvivel.android.service.CommandWorker;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.server.LorvivelApiStandIn;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.sync.AndroidKeyStoreStandIn;
import com.lorvivel.sync.EnvironmentRoute;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ServerConfig;
import com.lorvivel.sync.SyncManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The SDK client as LorvivelPersonalizationManager.initLorvivelClient sets it up, against a fresh
 * API server stand-in; shared by the SDK's API tests.
 */
public final class ApiClientSession {

    public static final String PUSH_TOKEN = "device-push-token";

    public final Application app = RuntimeEnvironment.getApplication();
    public final LorvivelApiStandIn server = new LorvivelApiStandIn();
    public final String appUid = app.getString(R.string.lorvivel_app_id);
    public final LorvivelApiClient client;

    public ApiClientSession() throws Exception {
        this(null);
    }

    /** The syncs upload to inputUrl (an input server stand-in), or to the API stand-in when it is null. */
    public ApiClientSession(String inputUrl) throws Exception {
        AndroidKeyStoreStandIn.install();
        // a fresh sync manager, as in a fresh process: a sync that another test left waiting holds none here
        Field syncManager = SyncManager.class.getDeclaredField("instance");
        syncManager.setAccessible(true);
        syncManager.set(null, null);
        if (WorkManager.getInstance() == null) {
            // the provider the manifest declares, which starts WorkManager with the app
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        server.registerApp(appUid, app.getString(R.string.lorvivel_app_secret));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        LorvivelPreferences.getInstance(app).setEnvironment(new EnvironmentRoute(server.baseUrl(), inputUrl == null ? server.baseUrl() : inputUrl,
                LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
        client = new Builder(app).build();
        client.setAppUid(appUid);
        client.setAppSecret(app.getString(R.string.lorvivel_app_secret));
        client.connect();
    }

    public String signIn() throws Exception {
        return signIn(new JSONObject());
    }

    /**
     * Authenticates anonymously, hands the token push the server sent to the SDK's push intake and
     * waits for the event definitions whose download completes the authentication. The server
     * keeps the given Android preferences for the new user, which the SDK fetches once signed in.
     */
    public String signIn(JSONObject preferences) throws Exception {
        final Object[] result = new Object[1];
        client.authenticate(new AnonymousAuthenticationRequest(PUSH_TOKEN), callback(result));
        await(() -> result[0] instanceof AnonymousAuthenticateData
                && client.getAnonymousAuthenticationState() == AuthenticationState.AccessTokenRequested
                && !server.pendingPushes(PUSH_TOKEN).isEmpty());
        server.setPreferences(((AnonymousAuthenticateData) result[0]).getLorvivelUserId(), preferences);
        for (Map<String, String> push : server.takePushes(PUSH_TOKEN)) {
            assertTrue(LorvivelPushCommandFactory.getInstance().isLorvivelPush(app, push, null));
        }
        await(() -> client.getAnonymousAuthenticationState() == AuthenticationState.AuthenticatedAnonymously);
        return ((AnonymousAuthenticateData) result[0]).getLorvivelUserId();
    }

    /**
     * Signs out, then lets the syncs and the queued commands the test started finish: WorkManager
     * outlives the test's application, and a command left queued would run in the next test.
     */
    public void stop() throws Exception {
        if (client.isLoggedIn()) {
            final boolean[] signedOut = new boolean[1];
            client.forgetMe(null, false, message -> signedOut[0] = true);
            await(() -> signedOut[0]);
        }
        settle();
        server.stop();
    }

    /** Waits until the commands queued on WorkManager, and then the syncs they started, have finished. */
    public static void settle() throws Exception {
        Field running = SyncManager.class.getDeclaredField("running");
        running.setAccessible(true);
        await(() -> !commandsQueued() && ((Map<?, ?>) running.get(SyncManager.getInstance())).isEmpty());
    }

    private static boolean commandsQueued() throws Exception {
        // WorkManager answers this off the main thread only, and the test runs on the main thread
        FutureTask<List<WorkStatus>> statuses = new FutureTask<>(() -> WorkManager.getInstance().synchronous()
                .getStatusesByTagSync(CommandWorker.class.getName()));
        new Thread(statuses).start();
        for (WorkStatus status : statuses.get()) {
            if (!status.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }

    public static AnonymousAuthenticateCallBack callback(final Object[] result) {
        return new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int errorCode) {
                result[0] = errorCode;
            }
        };
    }

    public static SubscriptionRequestCallbacks subscription(final String[] identifier) {
        return new SubscriptionRequestCallbacks() {
            @Override
            public void onSuccess(String eventName, Bundle resultData, String id) {
                identifier[0] = id;
            }

            @Override
            public void onFailure(String eventName, Bundle resultData, int errorCode) {
                fail("subscription failed: " + errorCode);
            }
        };
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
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
