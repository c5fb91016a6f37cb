package com.cynevia.darioandroid.personalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.BL.ValueObject3version.SettingsValuesProvider;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.push.firebase.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.server.LorvivelApiStandIn;
import com.lorvivel.sync.AndroidKeyStoreStandIn;
import com.lorvivel.sync.EnvironmentRoute;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A logged-in user agrees to personalization; the SDK signs in by its token push and subscribes the moments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class PersonalizationJobTest {

    private LoggedInUser user;
    private LorvivelApiStandIn lorvivel;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        user = new LoggedInUser();
        // the personalization status the user's profile holds before being asked (DISABLED): the
        // consent updates this record (LorvivelRepoGateway.saveToDatabase)
        DarioEventFactory.setStaticDataChangeEvent(SettingsValuesProvider.STATIC_DATA_CHANGE_LORVIVEL_STATUS, "0", null, null);
        if (WorkManager.getInstance() == null) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        lorvivel = new LorvivelApiStandIn();
        lorvivel.registerApp(user.dario.getString(R.string.lorvivel_app_id), user.dario.getString(R.string.lorvivel_app_secret));
        for (String moment : new String[] {"userLeftHome", "userArrivedHome"}) {
            lorvivel.defineEvent(new JSONObject().put("name", moment).put("state", 2).put("code", "E" + moment.length())
                    .put("lorvivelId", "def-" + moment).put("params", new JSONArray()));
        }
        shadowOf(user.dario.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(user.dario.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        LorvivelPreferences.getInstance(user.dario).setEnvironment(new EnvironmentRoute(lorvivel.baseUrl(), lorvivel.baseUrl(),
                LorvivelEnvironmentType.PRODUCTION, false));
        ServerConfig.reset();
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
        if (lorvivel != null) lorvivel.stop();
    }

    @Test
    public void agreeingSignsTheSdkInByItsTokenPushAndSubscribesTheMoments() throws Exception {
        user.dario.getAppComponent().getLorvivelManager().userAgreedToUseLorvivel();
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        LoggedInUser.waitFor(() -> !lorvivel.pendingPushes(pushToken).isEmpty());

        for (Map<String, String> data : lorvivel.takePushes(pushToken)) {
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
            for (Map.Entry<String, String> entry : data.entrySet()) {
                push.putExtra(entry.getKey(), entry.getValue());
            }
            Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        }
        String userId = lorvivel.userOfToken(LorvivelPreferences.getInstance(user.dario).getAccessToken());
        assertTrue(userId != null);
        LoggedInUser.waitFor(() -> lorvivel.subscriptionsOf(userId).size() == 2);

        Map<String, JSONObject> subscriptions = lorvivel.subscriptionsOf(userId);
        String account = null;
        for (Map.Entry<String, JSONObject> subscription : subscriptions.entrySet()) {
            String moment = subscription.getValue().getString("eventName");
            assertEquals("dario_webhooks", subscription.getValue().getString("webhookId"));
            assertTrue(subscription.getKey().endsWith("_" + moment));
            String prefix = subscription.getKey().substring(0, subscription.getKey().length() - moment.length() - 1);
            assertFalse(prefix.isEmpty());
            if (account != null) assertEquals(account, prefix);
            account = prefix;
        }
    }
}
