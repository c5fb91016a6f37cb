/*
 * Switches running mode on and off. A request, queued through WorkRequestHelper or sent from the
 * notification button, writes a start/stop row to the running_mode table and refreshes an ongoing
 * notification whose button requests the opposite mode. All notifications share id 1 and all
 * button actions share request code 1, so each call replaces the previous notification and the
 * previous button action. On Android O and later the button goes through
 * RunningModeBroadcastReceiver, carrying the service intent as an extra; earlier versions start
 * this service directly.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvivel.android.receiver.RunningModeBroadcastReceiver;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.sync.DatabaseHelper;
import com.lorvivel.sync.RunningModeHandler;
import com.lorvivel.sync.WorkRequestHelper;

public class RunningModeService extends IntentService {

    public RunningModeService() {
        super("RunningModeService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Thread.currentThread().setName("RunningModeServiceThread");
        // Intents without the running-mode extra, including a null intent, are ignored.
        if (intent != null && intent.hasExtra("com.lorvivel.EXTRA_RUNNING_MODE")) {
                boolean isRunning = intent.getBooleanExtra("com.lorvivel.EXTRA_RUNNING_MODE", false);
                handleRunningMode(RunningModeService.this, isRunning);
        }
    }


    public static void startRunningMode(Context context, boolean isRunning) {
        final Bundle data = new Bundle();
        data.putBoolean("com.lorvivel.EXTRA_RUNNING_MODE", isRunning);
        // The Bundle is passed with this service and RunningModeWorker to WorkRequestHelper, which
        // decides how it runs.
        WorkRequestHelper.enqueueWork(context, RunningModeService.class, RunningModeWorker.class, data);
    }

    static void handleRunningMode(Context context, boolean isRunning) {
        RunningModeHandler.getInstance();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // Stored in whole seconds; for example, 1500 ms is stored as 1.
        values.put("timestamp", now / 1000);
        values.put("mode", isRunning ? "start" : "stop");
        DatabaseHelper.getInstance(context).insert("running_mode", values);

        // The notification is first shown with its button hidden, then shown again about a second
        // later with the button. The value passed is the opposite mode: after a start, the button
        // requests a stop and shows the pause icon.
        showNotification(context, !isRunning, false);
        try {
            // Sleeps on the caller's thread; an interrupt ends the wait early and is ignored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        showNotification(context, !isRunning, true);
    }

    /**
     * Unlike handleRunningMode, this passes the mode as given: true shows a visible button that
     * requests running mode on, while false removes notification id 1.
     */
    public static void updateNotification(Context context, boolean isRunning) {
        if (isRunning) {
            showNotification(context, isRunning, true);
        } else {
            NotificationManagerCompat.from(context).cancel(1);
        }
    }

    /**
     * isRunning here is the mode the button sends when tapped, and it also picks the icon and
     * text: true gives the play icon and the start description.
     */
    private static void showNotification(Context context, boolean isRunning, boolean show) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_running_mode_notification);
        if (show) {
            remoteViews.setViewVisibility(R.id.btnSetRunningMode, View.VISIBLE);
            int requestCode = 1;
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Intent intent = new Intent(context, RunningModeBroadcastReceiver.class);
                intent.setAction("com.lorvivel.ACTION_RUNNING_MODE");
                Intent runningModeIntent = new Intent(context, RunningModeService.class);
                runningModeIntent.setAction("com.lorvivel.ACTION_RUNNING_MODE");
                runningModeIntent.putExtra("com.lorvivel.EXTRA_RUNNING_MODE", isRunning);
                intent.putExtra("RUNNING_MODE_INTENT", runningModeIntent);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, and
                // FLAG_ONE_SHOT lets the new one fire once.
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            } else {
                Intent intent = new Intent(context, RunningModeService.class);
                intent.setAction("com.lorvivel.ACTION_RUNNING_MODE");
                intent.putExtra("com.lorvivel.EXTRA_RUNNING_MODE", isRunning);
                pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            }
            remoteViews.setOnClickPendingIntent(R.id.btnSetRunningMode, pendingIntent);
        } else {
            // When show is false, the button stays in the layout but is invisible, and this call
            // sets no click action on it.
            remoteViews.setViewVisibility(R.id.btnSetRunningMode, View.INVISIBLE);
        }

        remoteViews.setImageViewResource(R.id.btnSetRunningMode, isRunning ? R.drawable.lorvivel_sdk_ic_play : R.drawable.lorvivel_sdk_ic_pause);
        remoteViews.setTextViewText(R.id.txtRunningModeDescription, isRunning ? context.getString(R.string.running_mode_notification_desc_start) : context.getString(R.string.running_mode_notification_desc_stop));
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.lorvivel_sdk_notification_status_icon)
                        .setOngoing(true)
                        .setContent(remoteViews)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);


        // Channels are required from Android O; creating a channel whose id already exists does
        // not add a second one, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.app_name);
            String channelId = "RunningModeChanel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(channelId);
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posting with id 1 replaces any running-mode notification already shown.
        notificationManagerCompat.notify(1, builder.build());
    }
}
