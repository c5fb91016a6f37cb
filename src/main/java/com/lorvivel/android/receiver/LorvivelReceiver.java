/*
 * Handles system lifecycle broadcasts (boot, package replacement and removal) and the library's
 * own action strings. Authentication tokens from the companion app are stored first; every other
 * action is handled only while BroadcastHelper reports an active session, through a chain of
 * action comparisons in which only the first matching branch runs. Branches start services,
 * enqueue numbered CommandService work, schedule one-minute RTC_WAKEUP alarms that broadcast back
 * to this receiver, start activities or rebroadcast intents. Any Exception is logged rather than
 * thrown out of onReceive.
 */
package com.lorvivel.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sync.AuthorizedAppsTable;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DataProviderRegistry;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceStateTableHandler;
import com.lorvivel.sync.EventDefinitionTableHandler;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ServiceController;
import com.lorvivel.sync.StepsProvider;
import com.lorvivel.sync.SubscribeApplicationToEventCommand;

import java.util.concurrent.TimeUnit;

public class LorvivelReceiver extends BroadcastReceiver {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onReceive(Context context, Intent intent) {

        // A null intent or action returns at once, so the comparisons below can call equals on the
        // action.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        try {
            // Tokens are stored only when the authorized-app extra names this package, and this
            // happens before the session check, so the rest of this call runs with them already
            // saved.
            if ((intent.getAction().equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP")) && context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                LorvivelPreferences.getInstance(context).setUserAuthToken(intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN"));
                LorvivelPreferences.getInstance(context).setAccessToken(intent.getStringExtra("com.lorvivel.android.EXTRA_SDK_TOKEN"));
            }

            if (BroadcastHelper.hasActiveSession(context)) {
                String action = intent.getAction();
                // Authentication, boot and own-package-replaced broadcasts share one setup path;
                // the generic authentication action counts only when isWeavePackage is true, and
                // the first action is matched case-sensitively while the rest ignore case.
                if (action.equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP") ||
                        (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE") && DeviceNetworkUtils.isWeavePackage(context)) ||
                        action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) ||
                        action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED) ||
                        action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {

                    // After a boot or an update of this package, the fence and steps preference
                    // files are wiped and either steps collection or the foreground service is
                    // restarted.
                    if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) ||
                            action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED) ||
                            action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {

                        if (context != null) {
                            context.getSharedPreferences("com_lorvivel_fence_prefs", Context.MODE_PRIVATE).edit().clear().commit();
                        }
                        context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE).edit().clear().apply();

                        // Without foreground mode a StepsProvider is registered and synced for
                        // steps; in foreground mode the check below turns the foreground service
                        // on instead.
                        if (!LorvivelPreferences.getInstance(context).isLorvivelAsForeground()) {
                            final DataProviderRegistry asyncExecutor = DataProviderRegistry.getInstance();
                            asyncExecutor.registerProvider(new StepsProvider(context.getApplicationContext()));
                            asyncExecutor.syncProvider(true, DataProvider.DataType.STEPS, null);
                        }

                        if (LorvivelPreferences.getInstance(context).isLorvivelAsForeground()) {
                            DeviceNetworkUtils.toggleForegroundService(true, context);
                        }
                    }

                    // Every action in this group requests a data sync with the app id extra, which
                    // is null for system broadcasts that do not carry it.
                    ServiceController.getInstance().requestDataSync(context.getApplicationContext(), intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID"));

                    if (action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                        DeviceStateTableHandler.getInstance().insertValues(context, DeviceStateTableHandler.buildValues("upgradeApp", "5.3.0", Consts.Source.onChange.name()));
                        Intent commandService = new Intent(context, CommandService.class);
                        commandService.putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
                        CommandService.enqueueWork(context.getApplicationContext(), commandService);
                    }

                    if (LorvivelPreferences.getInstance(context.getApplicationContext()).shouldSendBackgroundLogForce()) {
                        DeviceStateTableHandler.getInstance().insertValues(context, DeviceStateTableHandler.buildValues("canUseCustomPedometer", LorvivelPreferences.getInstance(context).shouldUseCustomPedometer() + "", Consts.Source.onChange.name()));
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {

                    // EXTRA_REPLACING true means the package is being updated rather than
                    // uninstalled, so the coordinator starts only for real removals.
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        CoordinatorService.start(context);
                    }
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_USER_LOGGED_OUT")) {

                    // A logout from another app restarts the coordinator; a logout broadcast
                    // naming this package is ignored here.
                    if (!context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                        CoordinatorService.start(context);
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED) || action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {

                    ServiceController.getInstance().stopServices(context);
                    ServiceController.getInstance().startServices(context);
                    String packageNameData = intent.getDataString();
                    // The data string is the package URI; when it mentions Google Play services,
                    // an activation broadcast to this receiver is scheduled one minute later,
                    // which the DATA_COLLECTION_ACTIVATION_NEEDED branch turns into
                    // CoordinatorService.start.
                    if (packageNameData != null && packageNameData.contains("com.google.android.gms")) {

                        Intent dataCollectionIntent = new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED");
                        dataCollectionIntent.setComponent(new ComponentName(context, LorvivelReceiver.class));
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and
                        // AlarmManager.set with a matching PendingIntent replaces the earlier
                        // alarm instead of adding another.
                        PendingIntent firePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, dataCollectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager activationAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        activationAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1), firePendingIntent);
                    }

                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED")) {

                    ServiceController.getInstance();
                    CoordinatorService.start(context);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED")) {

                    DataCollectionUtils.syncWithServerIfNecessary(context, true, DeviceNetworkUtils.getSyncSource(intent), null);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT") || action.equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {

                    // Register and unregister share this path; a missing token or event name, or
                    // no authorized-app row, ends handling without a reply.
                    String token = intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");
                    if (token == null) {
                        return;
                    }
                    String eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
                    if (eventName == null) {
                        return;
                    }

                    AuthorizedAppData appData;
                    // The row looked up belongs to this package itself, not to the broadcast
                    // sender.
                    appData = AuthorizedAppsTable.getInstance().query(context, "package_name = ?", new String[]{context.getPackageName()});
                    if (appData == null) {
                        return;
                    }

                    EventDefinition eventDefinition = EventDefinitionTableHandler.getInstance().getEventDefinitionByName(context, eventName);
                    // Registration starts only when the event definition exists, lists associated
                    // permissions and the app holds all of them; every other case sends failure
                    // code 8. Example: definition needs {A, B}, app holds {A} gives failure; app
                    // holds {A, B, C} starts registration with the original action passed along.
                    if (eventDefinition != null && eventDefinition.mAssociatedPermissions != null && !appData.mPermissions.containsAll(eventDefinition.mAssociatedPermissions)) {
                        BroadcastHelper.sendRegistrationFailureTo(appData, context, eventName, 8);
                        return;
                    }

                    if (eventDefinition != null && eventDefinition.mAssociatedPermissions != null) {
                        SubscribeApplicationToEventCommand.startRegistration(context, eventName, intent.getAction(), appData.mAppId, token);
                    } else {
                        BroadcastHelper.sendRegistrationFailureTo(appData, context, eventName, 8);
                    }
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_GCM_REGISTRATION_ID_UPDATED")) {

                    String registrationId = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID");
                    String packageName = intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP");

                    Intent commandService = new Intent(context, CommandService.class);
                    commandService.putExtra("com.lorvivel.android.EXTRA_COMMAND", 27);
                    commandService.putExtra("com.lorvivel.android.AUTHORIZED_APP", packageName);
                    commandService.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID", registrationId);
                    CommandService.enqueueWork(context.getApplicationContext(), commandService);

                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CALL_PERSON_FROM_NOTIFICATION_ACTION")) {
                    // Cancels the tapped notification first (id -1 when the extra is missing),
                    // then opens the dialer with the intent's data URI; FLAG_ACTIVITY_NEW_TASK is
                    // required to start an activity from a receiver context.
                    BroadcastHelper.cancelNotification(context, intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1));

                    final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(intent.getData());
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialIntent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_MESSAGE_PERSON_FROM_NOTIFICATION_ACTION")) {
                    BroadcastHelper.cancelNotification(context, intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1));

                    // Same pattern as the call action, but the data URI is handed to ACTION_SENDTO
                    // for messaging.
                    final Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    smsIntent.setData(intent.getData());
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(smsIntent);

                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_NETWORK_IS_ACTIVE")) {
                    ServiceController.getInstance();
                    BroadcastHelper.hasActiveSession(context);

                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CREATE_NODE_ON_NOTIFICATION_RECEIVED")) {
                    PackageManager manager = context.getPackageManager();
                    if (manager != null) {
                        // Opens this app's launcher activity with all broadcast extras attached.
                        Intent pushedNotification = manager.getLaunchIntentForPackage(context.getPackageName());
                        pushedNotification.putExtras(intent);
                        context.startActivity(pushedNotification);
                    }

                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_WAITING") || action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_REQUEST") || action.equalsIgnoreCase("com.lorvivel.android.ACTION_UPDATE_CARD_ON_NEW_NOTIFICATION")) {
                    PackageManager manager = context.getPackageManager();
                    if (manager != null) {
                        // Rebroadcasts with the same action and extras but no component, so any
                        // receiver registered for that action gets it.
                        Intent pushedNotification = new Intent(action);
                        pushedNotification.putExtras(intent);
                        context.sendBroadcast(pushedNotification);
                    }

                } else if (action.equalsIgnoreCase("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL")) {

                    // A raw-data sync is scheduled one minute ahead as a broadcast back to this
                    // receiver, where the SYNC_RAW_DATA_POST_AUTHENTICATION branch below runs it.
                    Intent syncRaw = new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION");
                    syncRaw.setComponent(new ComponentName(context, LorvivelReceiver.class));
                    PendingIntent firePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, syncRaw, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager ar = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    if (BroadcastHelper.hasActiveSession(context)) {
                        ar.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1), firePendingIntent);
                    } else {
                        // With no session, the matching PendingIntent (same action, component and
                        // request code) cancels any pending alarm.
                        ar.cancel(firePendingIntent);
                    }

                    if (LorvivelPreferences.getInstance(context).isLorvivelAsForeground()) {
                        DeviceNetworkUtils.toggleForegroundService(true, context);
                    }
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION")) {
                    DataCollectionUtils.syncWithServerIfNecessary(context, true, SyncSource.Authentication, null);
                }
            }
        } catch (Exception e) {
            // Exceptions from every branch end here and are logged with the receiver name instead
            // of propagating out of onReceive.
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "LorvivelReceiver",
                    "onReceive()", e);
        }
    }
}
