package com.cynevia.darioandroid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.push.firebase.MyFirebaseMessagingService;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.Attribute;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Pushes: a chat push delivered to the app's messaging service, and the marketing profile that
 * the app keeps for the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class PushJobsTest {

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
    }

    private void deliverChatPush(String body) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("twi_message_type", "twilio.channel.new_message")
                .putExtra("channel_id", "CH42")
                .putExtra("twi_body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        LoggedInUser.idle();
    }

    @Test
    public void aChatPushInTheBackgroundShowsANotificationThatOpensItsChannel() {
        NotificationManager notifications = (NotificationManager) user.dario.getSystemService(Context.NOTIFICATION_SERVICE);

        user.dario.setAppIsInBackgroundState(false);
        deliverChatPush("seen in the app");
        assertEquals(0, shadowOf(notifications).size());

        user.dario.setAppIsInBackgroundState(true);
        deliverChatPush("Hello from your coach");

        Notification shown = shadowOf(notifications).getNotification(0);
        assertNotNull(shown);
        assertEquals("Hello from your coach", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("lsi-dario://main/chat?extra_channel_sid=CH42", opens.getDataString());
    }

    @Test
    public void theMarketingProfileIsTheUsersEmailAndGetsTheMeterStatistics() throws Exception {
        final Map<String, String> attributes = new HashMap<>();
        LoggedInUser.waitFor(() -> MarketingCloudSdk.getInstance() != null
                && LoggedInUser.EMAIL.equals(MarketingCloudSdk.getInstance().getRegistrationManager().getContactKey()));
        MarketingCloudSdk.getInstance().getRegistrationManager().registerForRegistrationEvents(
                new RegistrationManager.RegistrationEventListener() {
                    @Override
                    public void onRegistrationReceived(Registration registration) {
                        for (Attribute attribute : registration.attributes()) {
                            attributes.put(attribute.key(), attribute.value());
                        }
                    }
                });
        user.dario.getPreferences().setFirstSyncSuccess(true);

        // stored as the main screen stores a reading from the meter
        long now = System.currentTimeMillis();
        DarioTransactionEventEntity reading = new DarioTransactionEventEntity();
        reading.addTransactionEvent(DarioEventFactory.getNewDarioTransactionEvent(null, null, null, null, now, null));
        reading.addGlucoseMeasurementEvent(DarioEventFactory.getNewGlucouseMeasurementEvent(
                110f, MealReference.NONE, 123456789L, null, null, now));
        DBAdapter.getInstance(user.dario).addTransactionEventsSet(reading);

        LoggedInUser.waitFor(() -> attributes.containsKey("first_measure"));
        assertEquals(DarioUtils.formatMeterIdToHumanReadable(123456789L), attributes.get("dongle_id"));
    }
}
