/*
 * Handles reminder alarm broadcasts by building a message from the intent extras, chosen by
 * emergency mode and by whether the alarm's email matches the signed-in user. Sugar profile
 * reminders are scheduled again from their own extras. A reminder dialog activity is then started,
 * and a notification that opens TabDarioActivity is posted. The mNotificationId field carries the
 * computed id from onReceive into showReminderAlert, so the id must be set before the dialog is
 * launched. If anything throws, the dialog is still shown with whatever message had been built by
 * then.
 */
package com.cynevia.darioandroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cynevia.darioandroid.dialogs.ReminderDialogActivity;
import com.cynevia.darioandroid.emergencymode.EmergencyModeHelper;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ReminderUtils;

public class ReminderReceiver extends BroadcastReceiver {
    /**
     * The same id is used to create the channel and to build the notification, so on Android O and
     * later the notification goes to that channel.
     */
    private static final String CHANNEL_ID = "Dario";
    private static final String CHANNEL_NAME = "Dario";
    public static final String PARAM_KEY_REMINDER_ID = "ReminderId";
    /**
     * Holds the same text as PARAM_KEY_REMINDER_ID and is used as the key for the notification id
     * in the dialog's bundle.
     */
    public static String REMINDER_ID_KEY = "ReminderId";
    public static String REMINDER_MESSAGE_KEY = "ReminderMessage";
    public static int AFTER_EATING_REMINDER = 1;
    public static final String PARAM_KEY_REMINDER_NAME = "reminderName";
    public static final String PARAM_KEY_REMINDER_TYPE = "ReminderType";
    public static final String PARAM_KEY_START_DATE = "startDate";
    public static final String PARAM_KEY_END_DATE = "endDate";
    public static final String PARAM_KEY_START_TIME = "startTime";
    public static final String PARAM_KEY_END_TIME = "endTime";
    public static final String PARAM_KEY_EMAIL = "email";
    public static final String PARAM_KEY_REPEAT_INTERVAL = "repeatInterval";
    public static final String PARAM_KEY_FIRST_USER_NAME = "first_user_name";
    public static final String PARAM_KEY_IS_REMINDER_TAPPED = "isReminderTapped";
    public static final String PARAM_KEY_REMINDER_DIALOG_MESSAGE = "reminder_dialog_message";
    public static final String PARAM_KEY_REMINDER_DIALOG_EMAIL_IN_MESSAGE = "reminder_email";
    public static final String PARAM_KEY_ALARM_MESSAGE_SAME_USER = "alarm_message";
    public static final String PARAM_KEY_ALARM_MESSAGE_OTHER_USER = "alarm_message_other";
    public static final String PARAM_KEY_ALARM_MESSAGE_IN_EMERGENCY = "alarm_message_inemergency";
    public static final String PARAM_KEY_ALARM_MESSAGE_CUSTOM = "alarm_custom_message";

    /**
     * -1 means no id has been computed yet; showReminderAlert then leaves the id out, as happens
     * when the catch block runs before the id is computed.
     */
    private int mNotificationId = -1;
    /**
     * Compared with the ReminderType extra; only this value leads to the reminder being scheduled
     * again.
     */
    public static int SUGAR_PROFILE_REMINDER = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Dario dario = Dario.getInstance();
        String currentEmail = dario.getUserEmail();
        String reminderMessage = null;
        boolean logoutOnConfirm = true;
        try {
            Bundle extras = intent.getExtras();
            String reminderEmail = extras.getString(PARAM_KEY_EMAIL);
            String firstUserName = extras.getString(PARAM_KEY_FIRST_USER_NAME);
            // getInt returns 0 when the alarm manager added no count, so a missing count still
            // lets the reminder through.
            int alarmCount = extras.getInt(Intent.EXTRA_ALARM_COUNT);
            String customMessage = extras.getString(PARAM_KEY_ALARM_MESSAGE_CUSTOM);

            DarioUtils.log("reminderCount=" + alarmCount);
            // skip alarms that were delivered more than once
            if(alarmCount > 1) {
                // Returning here shows no dialog, posts no notification and does not schedule the
                // next sugar profile alarm.
                return;
            }

            // With no display name in the extras, the reminder's email is used as the salutation
            // instead.
            if(firstUserName == null) firstUserName = reminderEmail;

            DarioUtils.log("currentEmail=" + currentEmail + "; reminderEmail=" + reminderEmail);

            String salutation;
            boolean isInEmergencyMode = EmergencyModeHelper.isInEmergencyMode();
            if(isInEmergencyMode) {
                // In emergency mode the text always starts with the email, not the name, and the
                // confirm action is set to log out.
                reminderMessage = reminderEmail + ", " + extras.getString(PARAM_KEY_ALARM_MESSAGE_IN_EMERGENCY);
                logoutOnConfirm = true;
            }
            else {
                // An empty current email, meaning nobody is signed in, is handled like a match. A
                // custom message replaces the whole text with no salutation; otherwise, for
                // example, name "A" and same-user text "B" give "A, B". A missing extra becomes
                // the word "null" in the joined text.
                if (TextUtils.isEmpty(currentEmail) || currentEmail.equals(reminderEmail)) {
                    salutation = firstUserName;
                    reminderMessage = customMessage != null ?
                            customMessage :
                            salutation + ", " + extras.getString(PARAM_KEY_ALARM_MESSAGE_SAME_USER);
                    logoutOnConfirm = false;
                } else {
                    // For another user's reminder the custom message is ignored and the confirm
                    // action is set to log out.
                    salutation = firstUserName;
                    reminderMessage = salutation + ", " + extras.getString(PARAM_KEY_ALARM_MESSAGE_OTHER_USER);
                    logoutOnConfirm = true;
                }
            }

            DarioUtils.log("reminderMessage=" + reminderMessage);
            // getInt returns 0 when the type is missing, so such a reminder is never scheduled
            // again.
            int reminderType = extras.getInt(PARAM_KEY_REMINDER_TYPE);
            String reminderId = extras.getString(PARAM_KEY_REMINDER_ID);

            DarioUtils.log("reminderType=" + reminderType);
            if(reminderType == SUGAR_PROFILE_REMINDER) {
                String name = extras.getString(PARAM_KEY_REMINDER_NAME);
                DarioUtils.log("ReminderReceiver:Reminder is SugarProfile. Checking if active. Name="+name);
                long startDate = extras.getLong(PARAM_KEY_START_DATE);
                long endDate = extras.getLong(PARAM_KEY_END_DATE);
                long sartTime = extras.getLong(PARAM_KEY_START_TIME);
                long endTime = extras.getLong(PARAM_KEY_END_TIME);
                long interval = extras.getLong(PARAM_KEY_REPEAT_INTERVAL);

                DarioUtils.log("reminderStartDate=" + startDate + "; reminderEndDate=" + endDate
                        + "; reminderSartTime=" + sartTime + "; reminderEndTime=" + endTime);

                String userEmail = dario.getUserEmail();
                // With nobody signed in, the reminder's email becomes the user email before the
                // next alarm is scheduled.
                if ((userEmail == null) || (userEmail.isEmpty())) {
                    dario.setUserEmail(reminderEmail);
                }

                String email = extras.getString(PARAM_KEY_EMAIL);
                String firstUserName2 = extras.getString(PARAM_KEY_FIRST_USER_NAME);

                // The next alarm reuses the message built above, salutation included, together
                // with the original date, time and interval extras.
                ReminderUtils.addRepeatedReminderToAlarmManager(dario, name, reminderMessage,
                        startDate, endDate, sartTime, endTime, reminderId, interval, email, firstUserName2);

            }
            DarioUtils.log("ReminderReceiver:Reminder is active. showing notification with id=" + reminderId);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Returning here also skips the dialog, because the dialog is launched further down.
            if (notificationManager == null) {
                return;
            }
            Intent notificationIntent = new Intent(context, TabDarioActivity.class);

            // CLEAR_TOP with SINGLE_TOP brings an existing TabDarioActivity to the front instead
            // of stacking a new one; the tapped flag and email let it react to the reminder.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_KEY_EMAIL, reminderEmail);
            bundle.putBoolean(PARAM_KEY_IS_REMINDER_TAPPED, true);
            notificationIntent.putExtras(bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one
            // PendingIntent, so the latest reminder's email replaces the extras of earlier
            // notifications.
            PendingIntent intent1 = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // On Android O and later the channel's silenced sound takes the place of the builder's
            // default sound. Creating a channel with an id that already exists does not add a
            // second channel.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setTicker("Dario Reminder")
                    .setContentTitle("Dario")
                    .setContentText(reminderMessage)
                    .setContentIntent(intent1)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());
            applyNotificationIcon(builder, context);
            Notification notification = builder.build();

            // The id is computed before showReminderAlert so the dialog receives it in its bundle.
            mNotificationId = getReminderNotificationId(reminderId);
            showReminderAlert(context, reminderMessage, reminderEmail, logoutOnConfirm);
            notificationManager.notify(mNotificationId, notification);
            DarioUtils.log("ReminderReceiver: put email=" + reminderEmail);
        } catch (Exception e) {
            // The dialog is still shown here; reminderMessage is null if the failure happened
            // before the message was built.
            showReminderAlert(context, reminderMessage, intent.getExtras().getString(ReminderReceiver.PARAM_KEY_EMAIL), logoutOnConfirm);
            DarioUtils.logException("exception in onReceive of reminder receiver: ", e.getCause());
        }
    }

    /**
     * Lollipop and later get the notification_logo icon tinted with the app color; older versions
     * get the plain logo.
     */
    private static void applyNotificationIcon(NotificationCompat.Builder builder, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_logo);
            builder.setColor(ContextCompat.getColor(context, R.color.dario_b6));
        } else {
            builder.setSmallIcon(R.drawable.logo);
        }
    }

    /**
     * Trims long ids so they fit in an int. "2147483647" has 10 digits, so an id of 10 or more
     * characters keeps only its last 9, for example "1234567890123" becomes "567890123".
     * Non-numeric text gives 0, and a null id throws on length into the caller's catch.
     */
    private static int getReminderNotificationId(String reminderId) {
        int maxInt = Integer.MAX_VALUE;
        String maxIntStr = String.valueOf(maxInt);
        if(reminderId.length() >= maxIntStr.length()) {
            reminderId = reminderId.substring(reminderId.length() - maxIntStr.length() + 1, reminderId.length());
        }

        try {
            Integer.valueOf(reminderId);
        } catch(Exception e) {
            return 0;
        }
        return Integer.valueOf(reminderId);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver context
     * rather than from an activity.
     */
    private void showReminderAlert(Context context, String reminderMessage, String email, boolean logoutOnConfirm) {
        final Bundle bundle = new Bundle();
        bundle.putString(PARAM_KEY_REMINDER_DIALOG_MESSAGE, reminderMessage);
        bundle.putString(PARAM_KEY_REMINDER_DIALOG_EMAIL_IN_MESSAGE, email);
        bundle.putBoolean("logout_onconfirm", logoutOnConfirm);
        // The id goes into the bundle only after onReceive has computed it.
        if(mNotificationId != -1) bundle.putInt(REMINDER_ID_KEY, mNotificationId);

        Intent dialogIntent = new Intent(context, ReminderDialogActivity.class);
        dialogIntent.putExtras(bundle);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }
}
