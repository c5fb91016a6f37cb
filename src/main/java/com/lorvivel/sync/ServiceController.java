/*
 * Singleton for app-wide setup and static control of background data collection. startServices
 * does nothing without an access token; with one it starts three services, schedules two periodic
 * syncs and registers and starts five data providers. The syncs use JobScheduler on API 21 and up
 * and repeating alarms below that. stopServices undoes this, and logout also clears preferences,
 * requests, alarms, the database and tracker state. The class also posts a node to the server,
 * queues a series of sync commands on CommandService, and enables or disables the app's broadcast
 * receivers as a group.
 */
package com.lorvivel.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.receiver.DeviceStateMonitorReceiver;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.receiver.ScanRequestReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.service.DeviceIdleService;
import com.lorvivel.android.service.InternetConnectivityService;
import com.lorvivel.android.service.RunningModeService;
import com.lorvivel.android.service.ScanVisibleAccessPointIntentService;
import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.android.service.SyncRawDataService;
import com.lorvivel.android.service.SyncSecondaryCollectionsIntentService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.AudioHeadsetBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.BluetoothBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.GoogleARReceiver;
import com.lorvivel.core.data.collectors.receivers.GoogleFenceReceiver;
import com.lorvivel.core.data.collectors.receivers.GoogleLocationReceiver;
import com.lorvivel.core.data.collectors.receivers.PowerBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.ScreenBroadcastReceiver;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.data.providers.DataProvider;

import java.lang.reflect.Field;

import org.json.JSONObject;

@RequiresApi(api = 18)
public final class ServiceController {
    /**
     * Holds a default config until init replaces it with the caller's repository.
     */
    protected MonitorConfig nodeRepository = new MonitorConfig();

    public static ServiceController instance;
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ServiceController getInstance() {
        if (instance == null)
            instance = new ServiceController();

        return instance;
    }


    /**
     * Set by the instance initializer only on API 21 and up, so it is null on older devices.
     */
    public JobServiceManager jobHelper;

    {
        if (Build.VERSION.SDK_INT >= 21)
            jobHelper = new JobServiceManager();
    }

    /**
     * Each call captures the handler current at that moment, so calling init twice stacks two
     * logging handlers. Exceptions are logged, then passed to the earlier handler if there was
     * one.
     */
    public final void init(final Context context, final MonitorConfig repository) {
        DatabaseHelper.getInstance(context);
        this.nodeRepository = repository;
        getClass().getSimpleName();
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable ex) {
                Logger.logException(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.DEFAULT, getClass().getSimpleName(), "init()", ex);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    public final MonitorConfig getNodeRepository() {
        return nodeRepository;
    }

    /**
     * Returns the application label, or an empty string when the context is null or loading the
     * label throws.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * The access token gates everything, so with no token nothing is started or scheduled.
     */
    public static void startServices(Context context) throws DeadObjectException, SecurityException {
        if (LorvivelPreferences.getInstance(context).getAccessToken() != null) {
            // The same check guards stopServices, so the three services are stopped only under the
            // conditions in which they were started.
            if (!DeviceNetworkUtils.isOreoAndTargetO(context)) {
                context.startService(createConnectivityIntent(context));
                context.startService(createForegroundServiceIntent(context));
                context.startService(createDeviceIdleIntent(context));
            }
            // 25 * 60 * 1000 = 1,500,000 ms, every 25 minutes. On API 21 and up the job service
            // class is used and the PendingIntent is ignored, and below 21 it is the other way
            // round.
            scheduleTask(context, 802160642, 25 * 60 * 1000, (Build.VERSION.SDK_INT >= 21 ? DataSyncJobService.class : null), createRawDataSyncPendingIntent(context));
            // Hourly (3,600,000 ms). Below API 21 the job id is passed as -1 because only the
            // PendingIntent is used there.
            if (Build.VERSION.SDK_INT >= 21)
                scheduleTask(context, 802160645, 3600000, SyncJobService.class, null);
            else
                scheduleTask(context, -1, 3600000, null, createSecondarySyncPendingIntent(context));

            PeriodicScanProvider btWifiProvider = new PeriodicScanProvider(DataProvider.DataType.BT_WIFI);
            SyncDataProvider locationDataProvider = new SyncDataProvider(context, DataProvider.DataType.LOCATION);
            SensorDataProvider sensorProvider = new SensorDataProvider(context, DataProvider.DataType.AR);
            StepsProvider stepsProvider = new StepsProvider(context);
            FenceProvider fenceProvider = new FenceProvider(context);
            DataProviderRegistry executor = DataProviderRegistry.getInstance();

            // All five providers are registered before startAll, so startAll starts each of them.
            executor.registerProviders(btWifiProvider, locationDataProvider, sensorProvider,
                    stepsProvider, fenceProvider);

            executor.startAll();
            RunningModeService.updateNotification(context, LorvivelPreferences.getInstance(context).isRunner());
        }
    }

    public static void stopServices(Context context) {
        if (!DeviceNetworkUtils.isOreoAndTargetO(context)) {
            context.stopService(createConnectivityIntent(context));
            context.stopService(createForegroundServiceIntent(context));
            context.stopService(createDeviceIdleIntent(context));
        }

        // Cancels every public field of Consts.JobIds read as an int, except 802160647, which
        // stays scheduled.
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler scheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                for (Field field : Consts.JobIds.class.getFields()) {
                    try {
                        int id = field.getInt(field);
                        if (id != 802160647) {
                            scheduler.cancel(id);
                        }
                    } catch (IllegalAccessException ex) {
                        Logger.getInstance(context.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.AUTHENTICATION, "Lorvivel", "deactivateDataCollectionFromCoordinator()", ex);
                    }
                }
            }
        }
        // The raw-data PendingIntent is rebuilt with the same intent, request code and flag as in
        // startServices, so below API 21 it matches the alarm set there.
        cancelTask(context, 802160642, createRawDataSyncPendingIntent(context));
        DataProviderRegistry executor = DataProviderRegistry.getInstance();
        ContextHolder contextHolder = new ContextHolder(context.getApplicationContext());
        // Lookup, stop and clear all happen under one lock, so other holders of DataProviderRegistry.lock
        // see the registry either before or after the whole teardown.
        synchronized (DataProviderRegistry.lock) {
            DataProviderRegistry asyncExecutor = DataProviderRegistry.getInstance();
            Context heldContext = contextHolder.context.get();

            // Types with no case here are skipped. For AR, LOCATION, FENCE and STEPS the fallback
            // stop runs only when the held context is not null.
            for (DataProvider.DataType dataType : DataProvider.DataType.values()) {
                DataProvider removed = null;
                switch (dataType) {
                    case AR: {
                        removed = asyncExecutor.getProvider(DataProvider.DataType.AR);
                        if (removed != null) {
                            removed.stop();
                        } else if (heldContext != null) {
                            // With nothing registered for the type, a new provider is built just
                            // so stop runs anyway.
                            SensorDataProvider provider = new SensorDataProvider(heldContext, DataProvider.DataType.AR);
                            provider.stop();
                        }
                    }
                    break;
                    case LOCATION: {
                        removed = asyncExecutor.getProvider(DataProvider.DataType.LOCATION);
                        if (removed != null) {
                            removed.stop();
                        } else if (heldContext != null) {
                            SyncDataProvider provider = new SyncDataProvider(heldContext, DataProvider.DataType.LOCATION);
                            provider.stop();
                        }
                    }
                    break;
                    case FENCE: {
                        removed = asyncExecutor.getProvider(DataProvider.DataType.FENCE);
                        if (removed != null) {
                            removed.stop();
                        } else if (heldContext != null) {
                            FenceProvider provider = new FenceProvider(heldContext.getApplicationContext());
                            provider.stop();
                        }
                    }
                    break;
                    case STEPS: {
                        removed = asyncExecutor.getProvider(DataProvider.DataType.STEPS);
                        if (removed != null) {
                            removed.stop();
                        } else if (heldContext != null) {
                            // With no registered steps provider, the steps listener is
                            // unregistered directly.
                            StepsBackgroundCollector.unregisterStepsListener(heldContext.getApplicationContext());
                        }
                    }
                    break;
                    case BT_WIFI: {
                        removed = asyncExecutor.getProvider(DataProvider.DataType.BT_WIFI);
                        if (removed == null) {
                            // BT_WIFI needs no context, so a stand-alone provider is stopped
                            // whenever none is registered.
                            removed = new PeriodicScanProvider(DataProvider.DataType.BT_WIFI);
                        }

                        removed.stop();
                    }
                    break;
                    default: {

                    }
                }
            }
            // Cleared only after every type has been stopped, and still under the lock.
            executor.providers.clear();
        }

        // On API 21 and up only the hourly job remains to be cancelled. Below 21 the BLE scan
        // (only where BLE is supported), access-point scan and secondary-sync alarms are cancelled
        // through rebuilt PendingIntents.
        if (Build.VERSION.SDK_INT >= 21) {
            cancelTask(context, 802160645, null);
        } else {
            if (DeviceNetworkUtils.isBluetoothLeSupported(context)) {
                Intent bleScanIntent = new Intent("com.lorvivel.android.ACTION_SCAN_BLE");
                bleScanIntent.setClass(context, ScanRequestReceiver.class);
                PendingIntent bleScanPendingIntent = PendingIntent.getBroadcast(context, 0, bleScanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                cancelTask(context, -1, bleScanPendingIntent);
            }

            Intent wifiScanIntent = new Intent("com.lorvivel.android.ACTION_SCAN_VAP");
            wifiScanIntent.setClass(context.getApplicationContext(), ScanRequestReceiver.class);
            PendingIntent wifiScanPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, wifiScanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            cancelTask(context, -1, wifiScanPendingIntent);

            cancelTask(context, -1, createSecondarySyncPendingIntent(context));
        }

        // Passes false, where startServices passed the runner preference.
        RunningModeService.updateNotification(context, false);
    }

    /**
     * Start and stop both use these builders, so both address the same service component.
     */
    public static Intent createForegroundServiceIntent(Context context) {
        return new Intent(context, ForegroundService.class);
    }

    public static Intent createDeviceIdleIntent(Context context) {
        return new Intent(context, DeviceIdleService.class);
    }

    public static Intent createConnectivityIntent(Context context) {
        return new Intent(context, InternetConnectivityService.class);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT. Building it again yields a PendingIntent that
     * matches the scheduled one, which is what cancelTask relies on.
     */
    private static PendingIntent createSecondarySyncPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createRawDataSyncPendingIntent(Context context) {
        Intent rawDataSyncIntent = new Intent(context, SyncRawDataService.class);
        return PendingIntent.getService(context, 0, rawDataSyncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * On API 21 and up, serviceClass and jobId are used and pendingIntent is ignored. Below 21
     * only pendingIntent matters, and a null one schedules nothing.
     */
    public static void scheduleTask(Context context, int jobId, long interval, Class<?> serviceClass, PendingIntent pendingIntent) {

        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler scheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                // Any job already under this id is cancelled first, so repeated calls leave one
                // job with the latest interval.
                scheduler.cancel(jobId);
                JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, serviceClass));
                // Network type 0 is JobInfo.NETWORK_TYPE_NONE, so the job has no network
                // requirement and repeats every interval milliseconds.
                builder.setRequiredNetworkType(0).setPeriodic(interval);
                scheduler.schedule(builder.build());
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "Lorvivel", "activateScheduleTask()", "JobScheduler is Null");
            }
        } else if (pendingIntent != null) {
            try {
                AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP with the current time as first trigger fires at once and then every
                // interval. Failures are logged, not thrown.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.logException(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.DEFAULT, "Lorvivel", "activateScheduleTask()", ex);
            }
        }
    }

    /**
     * On API 21 and up only the job id is used. Below 21 the alarm is cancelled and the
     * PendingIntent itself is cancelled too.
     */
    public static void cancelTask(Context context, int jobId, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= 21) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId);
        } else if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static void logout(Context context) {
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "Lorvivel", "logout()", null);
        LorvivelPreferences settings = LorvivelPreferences.getInstance(context);
        // The foreground service is stopped here only when the preference marks it as running in
        // the foreground.
        if (settings.isLorvivelAsForeground()) {
            Intent intent = new Intent(context, ForegroundService.class);
            intent.setAction("com.lorvivel.START_FOREGROUND");
            intent.putExtra("activate_foreground", false);
            context.stopService(intent);
        }
        settings.resetPreferences();
        // All ten receivers are disabled, so their broadcasts stop reaching the app.
        setReceiversEnabled(context, false);
        ImageRequestManager requestManager = ImageRequestManager.getInstance(context);
        // A filter that returns true matches every request, so all queued requests are cancelled
        // before the cache is cleared.
        requestManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        CoordinatorService.onLogout(context);
        requestManager.getRequestQueue().getCache().clear();
        new GcmRegistrar();
        GcmRegistrar.clearPreferences(context);
        LocationPrefs.getInstance();
        LocationPrefs.clearCurrentPlace(context);

        Intent loggedOutIntent = new Intent("com.lorvivel.android.ACTION_USER_LOGGED_OUT");
        // Explicit component plus the package name extra, sent after preferences were reset.
        loggedOutIntent.setComponent(new ComponentName(context, LorvivelReceiver.class));
        loggedOutIntent.putExtra("com.lorvivel.android.AUTHORIZED_APP", context.getPackageName());
        context.sendBroadcast(loggedOutIntent);

        Context appContext = context.getApplicationContext();
        // The two broadcast intents match by action, and the three service intents by component.
        // All use request code 0, as when they were created.
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 0, new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION"), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 0, new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED"), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, SyncRawDataService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, ScanVisibleAccessPointIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        SatelliteTracker.release();
        DatabaseHelper.getInstance(context);
        DatabaseHelper.reset(context);
        Tracker tracker = Tracker.getInstance(context.getApplicationContext());
        // Cached tracker state is dropped, and the executor is shut down and nulled, before the
        // static instance is cleared.
        tracker.cachedState = null;
        tracker.cachedData = null;
        if (tracker.executor != null) {
            tracker.executor.shutdown();
            tracker.executor = null;
        }
        if (Tracker.instance != null) {
            Tracker.instance = null;
        }
        DatabaseHelper.getInstance(context);
    }

    /**
     * Posts {"node": node JSON with "node_type", "entity_source"?} to the nodes endpoint and
     * returns the node the parser builds from the reply. Any exception, including a reply result
     * that is not a JSONObject, makes it return null.
     */
    public static Node createNodeBlocking(Context context, Node node, String entitySource) {
        Node nodeFromServer = null;
        String url = ServerConfig.getApiUrl(context) + "api/nodes/";


        JSONObject json = new JSONObject();
        try {
            JSONObject nodeJson = node.toJson();
            String deviceType = DeviceNetworkUtils.getDeviceType(node);
            nodeJson.put("node_type", deviceType);
            json.put("node", nodeJson);
            // Sent only when non-null and non-empty.
            if (!TextUtils.isEmpty(entitySource)) {
                json.put("entity_source", entitySource);
            }

            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.POST);
            // The access token is used as the cache key for this request.
            builder.setParams(json).setCacheKey(LorvivelPreferences.getInstance(context).getAccessToken());
            JsonRequest request = builder.build();

            Response response = ImageRequestManager.getInstance(context).getCachedOrNetworkResponse(request.build(context));
            JSONObject jsonResponse = (JSONObject) response.result;

            // A missing status_code becomes 0 and is passed to the parser with the response text.
            int code = jsonResponse.optInt("status_code", 0);
            NodeParser parser = new NodeParser();
            parser.parse(((JSONObject) response.result).toString(), code);
            // Set after parse, so the parser's node is taken with the position copied from the
            // input node's status.
            parser.position = node.status;
            nodeFromServer = parser.node;

            String msg = String.format("Success: %s : %s : %s", parser.isSuccess(), "POST", url);
            Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.CALLBACK, "Lorvivel", "createNodeBlocking()", msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return nodeFromServer;
    }


    /**
     * Queues seven commands on CommandService plus a coordinator sync, in this order. Command 55
     * loads the event definitions, whose done broadcast completes an anonymous authentication.
     * whoRequestedSync is sent only with command 13, as EXTRA_APP_UID.
     */
    public static void requestDataSync(Context context, String whoRequestedSync) {
        Intent smsIntent = new Intent(context, CommandService.class);
        smsIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 43);
        // Each command goes in its own Intent carrying only EXTRA_COMMAND, queued with the
        // application context.
        CommandService.enqueueWork(context.getApplicationContext(), smsIntent);

        ServiceController.getInstance();
        CoordinatorService.requestSync(context);
        ServiceController.getInstance();

        Intent definitionsIntent = new Intent(context, CommandService.class);
        definitionsIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 55);
        CommandService.enqueueWork(context.getApplicationContext(), definitionsIntent);

        Intent coordIntent = new Intent(context, CommandService.class);
        coordIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
        // Only command 3 carries the force-sync flag.
        coordIntent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", true);
        CommandService.enqueueWork(context.getApplicationContext(), coordIntent);

        Intent scanIntent = new Intent(context, CommandService.class);
        scanIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 12);
        CommandService.enqueueWork(context.getApplicationContext(), scanIntent);

        Intent appsIntent = new Intent(context, CommandService.class);
        appsIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 13);
        appsIntent.putExtra("com.lorvivel.android.EXTRA_APP_UID", whoRequestedSync);
        CommandService.enqueueWork(context.getApplicationContext(), appsIntent);

        Intent places = new Intent(context, CommandService.class);
        places.putExtra("com.lorvivel.android.EXTRA_COMMAND", 25);
        CommandService.enqueueWork(context.getApplicationContext(), places);

        Intent deleteData = new Intent(context, CommandService.class);
        deleteData.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
        CommandService.enqueueWork(context.getApplicationContext(), deleteData);

    }


    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean isAvailable = false;
        try {
            int servicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // Any status other than SUCCESS, or any exception while checking, gives false.
            isAvailable = servicesAvailable == com.google.android.gms.common.ConnectionResult.SUCCESS;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }


    /**
     * State 1 is COMPONENT_ENABLED_STATE_ENABLED, 2 is COMPONENT_ENABLED_STATE_DISABLED, and flag
     * 1 is DONT_KILL_APP. The same state goes to all ten receivers, and the system keeps it across
     * restarts.
     */
    public static void setReceiversEnabled(Context context, boolean enabled) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        packageManager.setComponentEnabledSetting(new ComponentName(context, LorvivelReceiver.class), (enabled ? 1 : 2), 1);
        packageManager.setComponentEnabledSetting(new ComponentName(context, DeviceStateMonitorReceiver.class), (enabled ? 1 : 2), 1);
        packageManager.setComponentEnabledSetting(new ComponentName(context, ScanRequestReceiver.class), (enabled ? 1 : 2), 1);

        packageManager.setComponentEnabledSetting(new ComponentName(context, GoogleARReceiver.class), (enabled ? 1 : 2), 1);
        packageManager.setComponentEnabledSetting(new ComponentName(context, GoogleLocationReceiver.class), (enabled ? 1 : 2), 1);
        packageManager.setComponentEnabledSetting(new ComponentName(context, GoogleFenceReceiver.class), (enabled ? 1 : 2), 1);

        packageManager.setComponentEnabledSetting(new ComponentName(context, AudioHeadsetBroadcastReceiver.class), (enabled ? 1 : 2), 1);
        packageManager.setComponentEnabledSetting(new ComponentName(context, PowerBroadcastReceiver.class), (enabled ? 1 : 2), 1);
        packageManager.setComponentEnabledSetting(new ComponentName(context, ScreenBroadcastReceiver.class), (enabled ? 1 : 2), 1);
        packageManager.setComponentEnabledSetting(new ComponentName(context, BluetoothBroadcastReceiver.class), (enabled ? 1 : 2), 1);
    }


}
