/*
 * Runs an Android service that, when the foreground preference is on, pins itself with an ongoing
 * notification, registers runtime broadcast receivers on Oreo-targeting builds, and starts a set
 * of data providers through the shared DataProviderRegistry. Device-state broadcasts are caught by
 * the inner DeviceStateReceiver, rewrapped as LOG_DEVICE_STATE intents and passed to
 * dispatchIntent. handleIntent decodes those intents into key/value rows for DeviceStateMonitor
 * and sensor-state broadcasts for SensorsManager. A content observer does the same for the
 * mobile_data setting. receiversRegistered lets onDestroy unregister only what onCreate
 * registered, and foregroundActive stops START_FOREGROUND intents from starting foreground mode
 * twice.
 */
package com.lorvivel.core.data.foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.service.BaseService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.core.data.collectors.receivers.AudioHeadsetBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.BluetoothBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.ConnectivityBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.PowerBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.ScreenBroadcastReceiver;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DataProviderRegistry;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceStateMonitor;
import com.lorvivel.sync.DeviceStateTableHandler;
import com.lorvivel.sync.FenceProvider;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.PeriodicScanProvider;
import com.lorvivel.sync.SensorDataProvider;
import com.lorvivel.sync.StepsProvider;
import com.lorvivel.sync.SyncDataProvider;

import java.util.List;

import org.json.JSONArray;

/**
 * JELLY_BEAN_MR2 is API 18, so lint treats every member here as needing at least that level.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ForegroundService extends BaseService {

    /**
     * Set only once all six receivers are registered in onCreate, and cleared in onDestroy after
     * unregistering them; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiversRegistered;
    /**
     * These receivers are created only on Oreo-targeting builds and otherwise stay null.
     */
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver powerReceiver;
    private BroadcastReceiver deviceStateReceiver;
    private BroadcastReceiver audioHeadsetReceiver;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Set when startForeground runs from onCreate or an activate intent, and cleared when a
     * START_FOREGROUND intent asks to stop.
     */
    private boolean foregroundActive;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null gives clients no interface, so the service is
        // used only through start intents.
        return null;
    }

    /**
     * Stays null unless the foreground preference was on in onCreate, which is how onDestroy
     * decides whether to stop providers.
     */
    private DataProviderRegistry dataCollectionManager;
    private DataProvider dataProvider;
    @Override
    public void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();

        // stopSelf only requests a stop and does not return, so the rest of onCreate still runs
        // after it.
        if (!BroadcastHelper.hasActiveSession(this)) {
            stopSelf();
        }

        ContentResolver contentResolver = getContentResolver();

        if (contentResolver != null) {
            // The mobile_data setting is read from Settings.Secure below API 17 and from
            // Settings.Global from then on; notifyForDescendants false limits the observer to that
            // exact URI.
            contentResolver.registerContentObserver(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Secure.getUriFor("mobile_data") : Settings.Global.getUriFor("mobile_data"), false, mobileDataObserver);
        }

        // All foreground setup, receivers and providers depend on this preference; with it off,
        // the only thing left active is the mobile data observer.
        if (LorvivelPreferences.getInstance(appContext).isLorvivelAsForeground()) {
            // Every startForeground call in this class uses notification id 23, so repeat calls
            // replace the same notification instead of adding another.
            startForeground(23, buildNotification());

            foregroundActive = true;

            DeviceStateMonitor.logContentValues(this, DeviceStateTableHandler.buildValues("foregroundService", "on", Consts.Source.onChange.name()));

            receiversRegistered = false;
            // Apps targeting Android 8 receive most implicit broadcasts only through
            // context-registered receivers, which is why these are registered here and only on
            // such builds.
            if (DeviceNetworkUtils.isOreoAndTargetO(getApplicationContext())) {
                screenReceiver = new ScreenBroadcastReceiver();
                // The filter uses the same two actions that ScreenBroadcastReceiver.getActions
                // lists, and powerFilter below likewise matches PowerBroadcastReceiver.
                IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
                screenFilter.addAction("android.intent.action.SCREEN_ON");

                bluetoothReceiver = new BluetoothBroadcastReceiver();
                IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
                bluetoothFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

                powerReceiver = new PowerBroadcastReceiver();
                IntentFilter powerFilter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
                powerFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");

                // This receiver does no work itself; it forwards each of these actions to the
                // service, and handleIntent's LOG_DEVICE_STATE branch decodes them.
                deviceStateReceiver = new DeviceStateReceiver();
                IntentFilter deviceStateFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
                deviceStateFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
                deviceStateFilter.addAction("android.intent.action.BOOT_COMPLETED");
                deviceStateFilter.addAction("android.intent.action.LOCKED_BOOT_COMPLETED");
                deviceStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                deviceStateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                deviceStateFilter.addAction("android.intent.action.AIRPLANE_MODE");
                deviceStateFilter.addAction("android.intent.action.BATTERY_LOW");
                deviceStateFilter.addAction("android.intent.action.BATTERY_OKAY");

                audioHeadsetReceiver = new AudioHeadsetBroadcastReceiver();
                IntentFilter audioHeadsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");

                registerReceiver(screenReceiver, screenFilter);
                registerReceiver(bluetoothReceiver, bluetoothFilter);
                registerReceiver(powerReceiver, powerFilter);
                registerReceiver(deviceStateReceiver, deviceStateFilter);
                registerReceiver(audioHeadsetReceiver, audioHeadsetFilter);

                connectivityReceiver = new ConnectivityBroadcastReceiver();
                IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(connectivityReceiver, connectivityFilter);

                // Set only after all six calls succeed, because onDestroy unregisters all six
                // together.
                receiversRegistered = true;
            }


            dataProvider = new PeriodicScanProvider(DataProvider.DataType.BT_WIFI);
            StepsProvider stepsProvider = new StepsProvider(appContext);
            SyncDataProvider locationProvider = new SyncDataProvider(appContext, DataProvider.DataType.LOCATION);
            SensorDataProvider arProvider = new SensorDataProvider(appContext, DataProvider.DataType.AR);
            FenceProvider fenceProvider = new FenceProvider(appContext);

            // The registry is a shared singleton; onDestroy later stops and clears every provider
            // in it, not just the five registered here.
            dataCollectionManager = DataProviderRegistry.getInstance();
            dataCollectionManager.registerProviders(
                    dataProvider,
                    stepsProvider,
                    locationProvider,
                    arProvider,
                    fenceProvider
            );
            dataCollectionManager.startAll();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command reasserts foreground with the same id 23 while the preference holds,
        // without touching foregroundActive.
        if (LorvivelPreferences.getInstance(getApplicationContext()).isLorvivelAsForeground()) {
            startForeground(23, buildNotification());
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, possibly
        // delivering a null intent, which handleIntent returns early on.
        return Service.START_STICKY;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Both the action and the action-name extra that DeviceStateReceiver sets are required; a
        // bare LOG_DEVICE_STATE intent is ignored.
        if ("com.lorvivel.LOG_DEVICE_STATE".equals(intent.getAction()) && intent.hasExtra("com.lorvivel.EXTRA_ACTION_NAME")) {
            String actionName = intent.getStringExtra("com.lorvivel.EXTRA_ACTION_NAME");
            if (actionName == null) {
                return;
            }

            // When the force flag is off, only wifi changes are logged and every other
            // device-state action is dropped; the full decoding is in the else branch.
            if (!LorvivelPreferences.getInstance(getApplicationContext()).shouldSendBackgroundLogForce()) {
                String value;
                if ("android.net.wifi.WIFI_STATE_CHANGED".equals(actionName)) {
                    // wifi_state uses the WifiManager constants: 3 is enabled and 1 is disabled,
                    // and -1 means the extra is missing. States 0 and 2 (disabling, enabling) give
                    // a null value and no sensor broadcast.
                    int state = intent.getIntExtra("wifi_state", -1);
                    if (state == 3) {
                        value = "on";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, true);
                    } else if (state == 1) {
                        value = "off";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, false);
                    } else {
                        value = null;
                    }
                    // Logged even when value is null, for example for state 2.
                    DeviceStateMonitor.logContentValues(getApplicationContext(), DeviceStateTableHandler.buildValues("wifi", value, Consts.Source.onChange.name()));
                }
            } else {
                String key;
                String value;

                if (actionName.equals("android.location.PROVIDERS_CHANGED")) {
                    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        JSONArray enabledProvidersJson = new JSONArray();

                        List<String> enabledProviders = null;
                        try {
                            // getProviders(true) lists only enabled providers. If it throws, the
                            // list stays null and "[]" is logged; if gps and network are enabled,
                            // the value is ["gps","network"].
                            enabledProviders = locationManager.getProviders(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (enabledProviders != null) {
                            if (enabledProviders.size() > 0) {
                                for (String provider : enabledProviders) {
                                    enabledProvidersJson.put(provider);
                                }
                            }
                        }

                        key = "enabledLocationProviders";
                        value = enabledProvidersJson.toString();

                        // The location sensor state comes from isLocationDisconnected, not from
                        // the provider list just read.
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.location, !SensorsManager.getInstance().isLocationDisconnected(getApplicationContext()));
                    } else {
                        // Without a LocationManager, a null key and value still reach the log call
                        // below.
                        key = null;
                        value = null;
                    }
                } else if (actionName.equals("android.intent.action.ACTION_SHUTDOWN")) {
                    key = "device";
                    value = "off";
                } else if (actionName.equals("android.intent.action.BOOT_COMPLETED") || actionName.equalsIgnoreCase("android.intent.action.LOCKED_BOOT_COMPLETED")) {
                    key = "device";
                    value = "on";
                } else if (actionName.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                    key = "wifi";
                    int state = intent.getIntExtra("wifi_state", -1);
                    if (state == 3) {
                        value = "on";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, true);
                    } else if (state == 1) {
                        value = "off";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, false);
                    } else {
                        value = null;
                    }
                } else if (actionName.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    key = "bluetooth";
                    // The BluetoothAdapter constants give 12 for STATE_ON and 10 for STATE_OFF;
                    // the turning states 11 and 13 log null and broadcast nothing.
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                    if (state == 12) {
                        value = "on";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.bluetooth, true);
                    } else if (state == 10) {
                        value = "off";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.bluetooth, false);
                    } else {
                        value = null;
                    }
                } else if (actionName.equals("android.intent.action.AIRPLANE_MODE")) {
                    key = "airplaneMode";
                    // Without the boolean state extra the value is null and no sync is requested.
                    if (intent.hasExtra("state")) {
                        boolean isAirplaneModeActive = intent.getBooleanExtra("state", false);
                        value = isAirplaneModeActive ? "on" : "off";

                        if (!isAirplaneModeActive) {
                            // The second argument here is true, whereas the power-connected
                            // request in PowerBroadcastReceiver passes false.
                            DataCollectionUtils.syncWithServerIfNecessary(getApplicationContext(), true, SyncSource.SyncAirplaneModeNotActive, null);
                        }
                    } else {
                        value = null;
                    }
                } else if (actionName.equals("android.intent.action.BATTERY_LOW")) {
                    key = "battery";
                    value = "low";
                } else if (actionName.equals("android.intent.action.BATTERY_OKAY")) {
                    key = "battery";
                    value = "ok";
                } else {
                    // An unrecognised action falls through with a null key and value, which are
                    // still passed to logContentValues.
                    key = null;
                    value = null;
                }
                // A single log call serves every branch above, and each path assigns key and value
                // before reaching it.
                DeviceStateMonitor.logContentValues(getApplicationContext(), DeviceStateTableHandler.buildValues(key, value, Consts.Source.onChange.name()));
            }
        }
        else if ("com.lorvivel.LOG_ALL_DEVICE_STATES".equals(intent.getAction())) {
            DeviceStateMonitor.logDeviceStates(getApplicationContext());
        }
        else if ("com.lorvivel.START_FOREGROUND".equals(intent.getAction())
                && intent.hasExtra("activate_foreground")) {
            if (intent.getBooleanExtra("activate_foreground", false)) {
                // The guard keeps a repeated activate intent from calling startForeground and
                // logging "on" a second time.
                if (!foregroundActive) {
                    foregroundActive = true;
                    startForeground(23, buildNotification());
                    DeviceStateMonitor.logContentValues(this, DeviceStateTableHandler.buildValues("foregroundService", "on", Consts.Source.onChange.name()));
                }
            } else {
                // Passing true also removes the notification. This branch runs and logs "off" even
                // when foreground was already inactive.
                stopForeground(true);

                DeviceStateMonitor.logContentValues(this, DeviceStateTableHandler.buildValues("foregroundService", "off", Consts.Source.onChange.name()));
                foregroundActive = false;
            }
            // Removing the extra means this same Intent object no longer meets the hasExtra
            // condition of this branch.
            intent.removeExtra("activate_foreground");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Non-null only when onCreate ran with the foreground preference on.
        if (dataCollectionManager != null) {
            DataProviderRegistry registry = dataCollectionManager;
            // Stop and drop every registered provider
            synchronized (DataProviderRegistry.lock) {
                for (DataProvider provider : registry.providers.values()) {
                    provider.stop();
                }
                registry.providers.clear();
            }
        }

        // "off" is logged on every destroy, even if foreground was never started.
        DeviceStateMonitor.logContentValues(this, DeviceStateTableHandler.buildValues("foregroundService", "off", Consts.Source.onChange.name()));

        ContentResolver contentResolver = getContentResolver();
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(mobileDataObserver);
        }

        CoordinatorService.onForegroundServiceDestroyed(getApplicationContext());

        // The flag keeps the service from unregistering receivers when the Oreo branch in onCreate
        // never registered them.
        if (receiversRegistered) {
            unregisterReceiver(bluetoothReceiver);
            unregisterReceiver(screenReceiver);
            unregisterReceiver(powerReceiver);
            unregisterReceiver(deviceStateReceiver);
            unregisterReceiver(audioHeadsetReceiver);
            unregisterReceiver(connectivityReceiver);
            receiversRegistered = false;
        }
    }

    private Notification buildNotification() {
        String pkName = getPackageName();
        Intent openAppIntent = getPackageManager().getLaunchIntentForPackage(pkName);
        // NEW_TASK with CLEAR_TASK opens the launch activity in a fresh task, discarding any
        // existing task for the app.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String title = getString(R.string.foreground_notification_label);
        String appName = getString(R.string.app_name);
        // The app name fills the label's format placeholder, and extra arguments are ignored if
        // the label has none.
        String summary = String.format(title, appName);
        // The channel id is derived from the app name: an app named Foo gets "Foo Running
        // channel", the same id used for the builder and for the channel created below.
        String channelID = appName + " Running channel";

        // Request code 0 with FLAG_UPDATE_CURRENT means every build reuses the same PendingIntent
        // and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelID);
        notificationBuilder.setSmallIcon(R.drawable.ic_foreground_app);
        notificationBuilder.setGroupSummary(false);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        // Priority applies below Android 8; from Android 8 on, the channel's IMPORTANCE_LOW
        // decides how the notification is shown.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        notificationBuilder.setGroup("foreground_service");
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentIntent(pendingIntent);

        // The channel is created on every build. Creating an existing channel id again leaves its
        // importance unchanged and only updates the name.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelID, appName, importance);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // From Android 7 the summary and action label go into an InboxStyle; older versions show
        // them as the content title and text instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.InboxStyle notStyle = new NotificationCompat.InboxStyle();
            notStyle.setSummaryText(summary);
            notStyle.addLine(getString(R.string.foreground_notification_action_label));
            notificationBuilder.setStyle(notStyle);
        } else {
            notificationBuilder.setContentTitle(summary);
            notificationBuilder.setContentText(getString(R.string.foreground_notification_action_label));
        }
        return notificationBuilder.build();
    }

    /**
     * Being an inner class lets it call the enclosing service's dispatchIntent, and the private
     * constructor keeps creation inside ForegroundService.
     */
    final class DeviceStateReceiver extends BroadcastReceiver {
        private DeviceStateReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intent bckgroundIntent = new Intent();

            bckgroundIntent.setAction("com.lorvivel.LOG_DEVICE_STATE");
            // Copying the extras keeps wifi_state, the Bluetooth state and the airplane state
            // readable in handleIntent, and the original action travels in EXTRA_ACTION_NAME
            // because the new intent's action replaces it.
            bckgroundIntent.putExtras(intent);
            bckgroundIntent.putExtra("com.lorvivel.EXTRA_ACTION_NAME", intent.getAction());

            dispatchIntent(bckgroundIntent);
        }
    }

    /**
     * The handler on the main looper makes onChange callbacks run on the main thread.
     */
    private ContentObserver mobileDataObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // The older callback without a Uri forwards to the two-argument form, so both callback
            // styles share one path.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            ContentResolver contentResolver = getContentResolver();
            // -1 stands for an unknown value, whether there is no resolver or the setting is
            // unset.
            int mobileDataValue = -1;
            String value = null;

            if (contentResolver != null) {
                mobileDataValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Secure.getInt(contentResolver, "mobile_data", -1) : Settings.Global.getInt(contentResolver, "mobile_data", -1);
            }

            // 1 logs "on" and 0 logs "off"; any other value, including -1, returns without a log
            // or a broadcast.
            if (mobileDataValue == 1) {
                value = "on";
                SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.network, true);
            } else {
                if (mobileDataValue != 0) {
                    return;
                }

                value = "off";
                SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.network, false);
            }

            DeviceStateMonitor.logContentValues(getApplicationContext(), DeviceStateTableHandler.buildValues("mobileData", value, Consts.Source.onChange.name()));
        }
    };

}
