package com.cynevia.darioandroid.fragments.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.ReminderReceiver;
import com.cynevia.darioandroid.RemindersBootSetter;
import com.cynevia.darioandroid.RemindersSetterService;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.fragments.entry.EntryJobsTest;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.utils.ReminderUtils;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.dialogs.ReminderDialogActivity;
import com.cynevia.darioandroid.fragments.reminders.main.RemindController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reminders: a sugar profile set on the reminders screen is stored and armed; the alarm fires a
 * notification and the reminder dialog and arms the next time; a reboot re-arms the profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersJobsTest {

    private LoggedInUser user;
    private Dario dario;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        dario = user.dario;
        alarms = shadowOf((AlarmManager) dario.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** Adds a profile on the reminders screen (menu Settings → Reminders) and saves it. */
    private DarioEventSugarProfile addProfileOnScreen() throws Exception {
        TabDarioActivity activity = user.openMain();
        activity.switchMenuFragment(RemindersTransitFragment.TAG, false);
        LoggedInUser.idle();
        LoggedInUser.tap(activity.findViewById(R.id.add_sugar_profile_button));
        LoggedInUser.idle();
        LoggedInUser.tap(activity.findViewById(R.id.done_button));
        LoggedInUser.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        return DBAdapter.getInstance(dario).getSugarProfiles().get(0);
    }

    /** The first start of the reminders setter among the services started so far. */
    private Intent startedSetter() {
        Intent started;
        do {
            started = shadowOf(dario).getNextStartedService();
        } while (started != null && !RemindersSetterService.INTENT_ACTION.equals(started.getAction()));
        return started;
    }

    private Intent armedIntent() {
        return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void aProfileSavedOnTheScreenIsStoredAndArmed() throws Exception {
        DarioEventSugarProfile profile = addProfileOnScreen();

        assertEquals(1, DBAdapter.getInstance(dario).getSugarProfiles().size());
        assertTrue(profile.getState());
        Intent armed = armedIntent();
        assertEquals(ReminderReceiver.class.getName(), armed.getComponent().getClassName());
        assertEquals(profile.getName(), armed.getStringExtra(ReminderReceiver.PARAM_KEY_REMINDER_NAME));
        assertEquals(LoggedInUser.EMAIL, armed.getStringExtra(ReminderReceiver.PARAM_KEY_EMAIL));
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void aFiredReminderNotifiesOpensTheDialogAndArmsTheNextTime() throws Exception {
        addProfileOnScreen();
        Intent fired = armedIntent();
        alarms.getNextScheduledAlarm();

        new ReminderReceiver().onReceive(dario, fired);
        LoggedInUser.idle();

        NotificationManager notifications = (NotificationManager) dario.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Dario", notification.getChannelId());
        String message = shadowOf(notification).getContentText().toString();
        assertTrue(message, message.startsWith("Kim, "));
        assertNotNull("the next time is armed", alarms.peekNextScheduledAlarm());
        Intent dialog = shadowOf(dario).getNextStartedActivity();
        assertEquals(ReminderDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertFalse(dialog.getBooleanExtra(ReminderDialogActivity.PARAM_KEY_LOGOUT_ONCONFIRM, true));

        // OK on the dialog goes back to the main screen for the same user
        ReminderDialogActivity shown = Robolectric.buildActivity(ReminderDialogActivity.class, dialog).setup().get();
        assertEquals(message, ((TextView) shown.findViewById(R.id.message)).getText().toString());
        LoggedInUser.tap(shown.findViewById(R.id.button_ok));
        Intent back = shadowOf(shown).getNextStartedActivity();
        assertEquals(TabDarioActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(ReminderReceiver.PARAM_KEY_IS_REMINDER_TAPPED, false));
    }

    @Test
    public void aReminderOfAnotherUserAsksToLogOut() throws Exception {
        addProfileOnScreen();
        Intent fired = armedIntent().putExtra(ReminderReceiver.PARAM_KEY_EMAIL, "bo@example.com")
                .putExtra(ReminderReceiver.PARAM_KEY_FIRST_USER_NAME, "Bo");

        new ReminderReceiver().onReceive(dario, fired);

        Intent dialog = shadowOf(dario).getNextStartedActivity();
        assertTrue(dialog.getBooleanExtra(ReminderDialogActivity.PARAM_KEY_LOGOUT_ONCONFIRM, false));
        assertTrue(dialog.getStringExtra(ReminderReceiver.PARAM_KEY_REMINDER_DIALOG_MESSAGE).startsWith("Bo, "));
    }

    /** "Remind me 2 hours after a meal" on the reminders screen, then a before-meal reading saved. */
    @Test
    public void aBeforeMealReadingArmsTheAfterMealReminder() throws Exception {
        TabDarioActivity activity = user.openMain();
        activity.switchMenuFragment(RemindersTransitFragment.TAG, false);
        LoggedInUser.idle();
        LoggedInUser.tap(((android.view.ViewGroup) activity.findViewById(R.id.items_container)).getChildAt(3));
        LoggedInUser.waitFor(() -> !ReminderUtils.getAfterEatingReminders(DBAdapter.getInstance(dario)).isEmpty());

        // back on the main screen, its "+"
        activity.switchMenuFragment(MeasurementFragment.TAG, false);
        LoggedInUser.idle();
        EntryJobsTest.openEntry(activity);
        LoggedInUser.tap(activity.findViewById(R.id.qde_add_glucose_manually_button));
        LoggedInUser.idle();
        android.view.ViewGroup glucose = activity.findViewById(R.id.glucose_drop_down_container);
        AbstractWheel rule = glucose.findViewById(R.id.rule);
        LoggedInUser.reach(rule).setCurrentItem(((FloatRuleAdapter) rule.getViewAdapter()).convertValueToIndex(110f));
        for (int i = 0; i < glucose.getChildCount(); i++) {
            if (glucose.getChildAt(i) instanceof MultiButtonSwitcher) {
                LoggedInUser.reach((MultiButtonSwitcher) glucose.getChildAt(i)).clickButton(1);
            }
        }
        LoggedInUser.tap(activity.findViewById(R.id.done_button));
        LoggedInUser.idle();

        long meal = DBAdapter.getInstance(dario).getTransactionEventEntities(1L).get(0).getGlucoseMeasurementEvent().getDts();
        Intent armed = armedIntent();
        assertEquals(dario.getPackageName() + ".ReminderReceiver.120", armed.getAction());
        assertEquals(ReminderReceiver.AFTER_EATING_REMINDER, armed.getIntExtra("ReminderType", -1));
        assertEquals(meal + 120 * 60000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 60000);
    }

    @Test
    public void aRebootArmsTheStoredProfilesAgain() throws Exception {
        addProfileOnScreen();
        alarms.getNextScheduledAlarm();
        assertEquals(null, alarms.peekNextScheduledAlarm());

        while (shadowOf(dario).getNextStartedService() != null) {
            // the services the main screen started
        }

        new RemindersBootSetter().onReceive(dario, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = startedSetter();
        assertEquals(RemindersSetterService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RemindersSetterService.class, started).create().startCommand(0, 1);
        LoggedInUser.waitFor(() -> alarms.peekNextScheduledAlarm() != null);

        assertEquals(DBAdapter.getInstance(dario).getSugarProfiles().get(0).getName(),
                armedIntent().getStringExtra(ReminderReceiver.PARAM_KEY_REMINDER_NAME));
    }

    /** A reboot at night, inside a profile's dates but before its daily start hour. */
    @Test
    public void aRebootBeforeTheDailyStartHourArmsTheStartHour() throws Exception {
        TimeZone original = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // a zone where it is now three at night
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", (3 - utcHour + 36) % 24 - 12)));
        try {
            long now = System.currentTimeMillis();
            RemindController remind = new RemindController(dario);
            ArrayList<DarioEventSugarProfile> stored = new ArrayList<>();
            stored.add(DarioEventFactory.getNewSugarProfileEvent("Morning", null, true, 3600L, now - 2 * 86400000L, now + 86400000L,
                    remind.getRemindTimeFromHours(8), remind.getRemindTimeFromHours(12), "", null, now));
            DBAdapter.getInstance(dario).putSugarProfiles(stored);

            new RemindersBootSetter().onReceive(dario, new Intent(Intent.ACTION_BOOT_COMPLETED));
            Robolectric.buildService(RemindersSetterService.class, startedSetter()).create().startCommand(0, 1);
            LoggedInUser.waitFor(() -> alarms.peekNextScheduledAlarm() != null);

            Calendar armed = Calendar.getInstance();
            armed.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals(8, armed.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, armed.get(Calendar.MINUTE));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void theFirstFinishedSyncArmsTheProfilesItBrought() throws Exception {
        long now = System.currentTimeMillis();
        ArrayList<DarioEventSugarProfile> pulled = new ArrayList<>();
        pulled.add(DarioEventFactory.getNewSugarProfileEvent("Morning", null, true, 3600L, now, now + 86400000L,
                new RemindController(dario).getRemindTimeFromHours(8), new RemindController(dario).getRemindTimeFromHours(12), "", null, now));
        DBAdapter.getInstance(dario).putSugarProfiles(pulled);
        user.openMain();
        LoggedInUser.waitFor(() -> dario.getEventLogSynchronizer().isSyncFinished());

        dario.getEventLogSynchronizer().synchronize();
        LoggedInUser.idle();

        Intent started = startedSetter();
        assertNotNull("the reminders are switched on", started);
        assertTrue(started.getBooleanExtra(RemindersSetterService.EXTRA_IS_ACTIVATE, false));
        Robolectric.buildService(RemindersSetterService.class, started).create().startCommand(0, 1);
        LoggedInUser.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals("Morning", armedIntent().getStringExtra(ReminderReceiver.PARAM_KEY_REMINDER_NAME));
    }
}
