/*
 * Shows or cancels a state-alert notification described by a key/value map. Alerts reach
 * showStateAlert through onHandleIntent, which turns the intent's extras into a map, or through
 * StateAlertWorker after scheduleAlert hands the extras to WorkRequestHelper. showStateAlert runs
 * only while isPermissionHandled is set, and it clears that flag on entry, so a later call does
 * nothing until the flag is set again. The notification id comes from the state-info value, which
 * lets a later map carrying the remove flag cancel that same notification.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.WorkRequestHelper;

import java.util.Map;

public class StateAlertService extends IntentService {

    public StateAlertService() {
        super("StateAlertService");
    }

    /**
     * Intents without extras are dropped, because the extras are the only input passed on to the
     * work request.
     */
    public static void scheduleAlert(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            WorkRequestHelper.enqueueWork(context, StateAlertService.class,
                    StateAlertWorker.class, intent.getExtras());
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Thread.currentThread().setName("StateAlertServiceThread");

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                showStateAlert(this.getApplicationContext(), WorkRequestHelper.bundleToMap(bundle));
            }
        }
    }

    public static void showStateAlert(@NonNull Context context,
            @NonNull Map<String, Object> alertAttrs) {

        if (!LorvivelPreferences.getInstance(context).isPermissionHandled()) {
            return;
        }

        // The flag is cleared before any branch runs, so a removal or a None subject also consumes
        // it.
        LorvivelPreferences.getInstance(context).setPermissionHandled(false);

        String title, content = null;
        String chanelTitle;

        // The id stays -1 when no state-info value is present, and that -1 is then used as the id
        // for cancel or notify.
        int id = -1;

        String appName = context.getApplicationInfo().loadLabel(
                context.getPackageManager()).toString();

        // Subjects are compared by enum ordinal. A value stored under the alert key must be an
        // Integer, or the cast throws.
        int alertSubject = Consts.LorvivelStateAlert.None.ordinal();
        if (alertAttrs.containsKey("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT")) {
            alertSubject = (int) alertAttrs.get("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT");
        }

        if (alertSubject == Consts.LorvivelStateAlert.Permission.ordinal()) {

            content = context.getResources().getString(R.string.permissions_notification_content, appName);
            title = context.getString(R.string.permissions_notification_title);

            if (alertAttrs.containsKey("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO")) {
                // For a permission alert the info value may be any object. Its hashCode becomes
                // the id, so equal values, such as the same string sent twice, map to the same
                // notification.
                id = (alertAttrs.get("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO")).hashCode();
            }

            chanelTitle = context.getString(R.string.permissions_notification_channel_name);
        } else {
            int sensor = -1;

            if (alertAttrs.containsKey("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO")) {
                // Here the info value must be an Integer. It serves both as the id and as the
                // sensor passed to getSensorName: info 5 gives notification id 5 and the name of
                // sensor 5, while a missing value passes -1.
                id = sensor = (int) alertAttrs.get("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO");
            }

            content = context.getString(R.string.sensors_notification_content, appName,
                    SensorsManager.getInstance().getSensorName(sensor));
            chanelTitle = context.getString(R.string.sensors_notification_channel_name);
            title = context.getString(R.string.sensors_notification_title);
        }

        boolean remove = false;
        if (alertAttrs.containsKey("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION")) {
            remove = (boolean) alertAttrs.get("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION");
        }

        // The removal check comes before the None check, so a map holding only the info value and
        // the remove flag still cancels that notification.
        if (remove) {
            NotificationManagerCompat.from(context).cancel(id);

            return;
        }

        if (alertSubject == Consts.LorvivelStateAlert.None.ordinal())
            return;

        Intent newIntent = new Intent(context, TransparentPermissionActivity.class);
        newIntent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", alertSubject);
        newIntent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", id);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the current time as the request code gives each alert its own PendingIntent.
        // Otherwise FLAG_UPDATE_CURRENT would rewrite the extras of an earlier PendingIntent for
        // the same activity.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(), newIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        final String alertChannel = "StateAlertChannel";

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, alertChannel);
        builder.setContentTitle(title).setContentText(content)
                .setSmallIcon(
                        DeviceNetworkUtils.useSdkNotificationIcon(context) ? R.drawable
                                .lorvivel_sdk_notification_status_icon : android.R.drawable

                                .ic_dialog_alert)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(), context.getApplicationInfo().icon)).setAutoCancel(
                true).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so this runs on every alert without duplicating the channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(alertChannel, chanelTitle,
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }

        // Notifying with an id that is already shown replaces that notification rather than adding
        // another.
        notificationManager.notify(id, builder.build());
    }
}
