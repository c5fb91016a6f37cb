/*
 * Samples device conditions such as battery, airplane mode, Bluetooth, Wi-Fi, location providers,
 * network service, mobile data and power modes. Each one becomes a ContentValues row through
 * DeviceStateTableHandler.buildValues, with a state name, a value and a source. Several getters
 * return null when the needed system service, adapter or intent is missing. logDeviceStates
 * collects the rows, drops the nulls and bulk-inserts the rest, then records storage usage and a
 * last-run timestamp in LorvivelPreferences. logContentValues is the single-row path: it writes a
 * debug log line and inserts the row right away.
 */
package com.lorvivel.sync;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class responsible for all the differents state of the devices giving and saving it.
 * The class be able to give the current state of the device and save the device state.
 */
public final class DeviceStateMonitor {

    /**
     * Reads the battery level state.
     *
     * @param context with the context of the application or activity.
     * @return with the battery state.
     */
    static ContentValues getBatteryState(final Context context) {
        ContentValues batteryValues = null;
        final Context appContext = context.getApplicationContext();
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything. If no intent comes back, the method returns null.
        final Intent batteryStatusIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatusIntent != null) {
            final int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level over scale gives a fraction. For example, 10 of 100 is 0.1, below the 0.15
            // threshold, so the value is "low". When both extras are missing, -1/-1 is 1.0 and
            // reads as "ok".
            final float batteryPct = level / (float) scale;
            batteryValues = DeviceStateTableHandler.buildValues("battery", batteryPct < 0.15 ? "low" : "ok", Consts.Source.continuous.name());
        }
        return batteryValues;
    }

    /**
     * Checks if the device it self in the airplane mode.
     *
     * @param context that checks.
     * @return with the data of airplane mode.
     */
    static ContentValues getAirplaneModeState(final Context context) {
        boolean isAirplaneMode = false;

        final Context appContext = context.getApplicationContext();
        final ContentResolver contentResolver = appContext.getContentResolver();
        if (contentResolver != null) {
            // Below API 17 the setting is read through Settings.System with the same key, and from
            // API 17 through Settings.Global. A missing setting or a null resolver reports "off".
            isAirplaneMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                    Settings.System.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
                    : Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
        // Always returns a row, never null.
        return DeviceStateTableHandler.buildValues("airplaneMode", isAirplaneMode ? "on" : "off", Consts.Source.continuous.name());

    }

    /**
     * Handles the bluetooth, storing the bluetooth state.
     *
     * @param context the context of the application or activity.
     * @return with the ContentValue object, or null when there is no bluetooth adapter.
     */
    static ContentValues getBluetoothState(final Context context) {
        final Context appContext = context.getApplicationContext();
        // A null default adapter means the device has no Bluetooth support, and the method then
        // returns null rather than an "unknown" row.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bluetoothStatus = "unknown";
        ContentValues bluetoothValues = null;

        if (bluetoothAdapter != null) {

            final int bluetoothAdapterState = bluetoothAdapter.getState();

            // Transitional states are folded into the state they are heading to; any other value
            // leaves "unknown".
            if ((bluetoothAdapterState == BluetoothAdapter.STATE_OFF) || bluetoothAdapterState == BluetoothAdapter.STATE_TURNING_OFF) {
                bluetoothStatus = "off";
            } else if ((bluetoothAdapterState == BluetoothAdapter.STATE_ON) || (bluetoothAdapterState == BluetoothAdapter.STATE_TURNING_ON)) {
                bluetoothStatus = "on";
            }

            bluetoothValues = DeviceStateTableHandler.buildValues("bluetooth", bluetoothStatus, Consts.Source.continuous.name());
        }

        return bluetoothValues;
    }

    /**
     * Checks the different location types.
     *
     * @param context that checking the location.
     * @return with the ContentValues object that has only the providers details.
     */
    static ContentValues getLocationProvidersState(final Context context) {
        final Context appContext = context.getApplicationContext();
        final LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        ContentValues locationValues = null;
        if (locationManager != null) {
            List<String> locationProviders = null;

            final JSONArray array = new JSONArray();
            try {
                // Only enabled providers are listed. If the query throws, the row is still
                // written, with an empty JSON array "[]".
                locationProviders = locationManager.getProviders(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (locationProviders != null && locationProviders.size() > 0) {
                for (final String provider : locationProviders) {
                    array.put(provider);
                }
            }
            // The value is the provider names as a JSON array string, such as ["gps","network"].
            locationValues = DeviceStateTableHandler.buildValues("enabledLocationProviders", array.toString(), Consts.Source.continuous.name());
        }
        return locationValues;
    }

    /**
     * Handles telephony network service state, storing the telephony network service state.
     *
     * @param context with the context of the application or activity.
     * @param source the source of the state.
     * @param alsoWriteToLogsTab whether the state is also logged and stored right away.
     * @return with the ContentValues object that contains the state.
     */
    public static ContentValues getTelephonyServiceState(final Context context, final Consts.Source source, final boolean alsoWriteToLogsTab) {
        ContentValues telephonyValues = null;

        final Context appContext = context.getApplicationContext();
        final ConnectivityManager connManager = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            final NetworkInfo netinfo = connManager.getActiveNetworkInfo();
            try {
                JSONObject jsonNetworkObject = new JSONObject();
                // Out of service when there is no active network or both DeviceNetworkUtils checks
                // return false. In that case only roaming false is added, with no type or
                // operator.
                if (netinfo == null || !(DeviceNetworkUtils.isConnectedToRouter(appContext) ||
                        DeviceNetworkUtils.isMobileConnected(appContext))) {
                    jsonNetworkObject.put("serviceState", "outOfService");
                    jsonNetworkObject.put("roaming", false);
                } else {
                    jsonNetworkObject.put("serviceState", "inService");
                    jsonNetworkObject.put("type", netinfo.getTypeName());
                    final String extraInfo = netinfo.getExtraInfo();
                    // Quotes are stripped from the extra info. An empty or null value is passed as
                    // is, and org.json drops the key when the value is null.
                    jsonNetworkObject.put("operatorName", !TextUtils.isEmpty(extraInfo) ? extraInfo.replace("\"", "") : extraInfo);
                    jsonNetworkObject.put("roaming", netinfo.isRoaming());
                }

                String backgroundDataUsageState;
                // Before API 24 there is no restrict-background query, so the active network's
                // connectivity stands in: connected is recorded as restriction disabled, not
                // connected as enabled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        backgroundDataUsageState = activeNetwork.isConnected() ?
                                "RESTRICT_BACKGROUND_STATUS_DISABLED" :
                                "RESTRICT_BACKGROUND_STATUS_ENABLED";
                    } else {
                        backgroundDataUsageState = "NOT METERED NETWORK OR NO CONNECTION";
                    }
                } else {
                    // From API 24 the restriction status is read only on metered networks.
                    // Unmetered or absent networks get the "NOT METERED" text, and an unrecognised
                    // status code is kept with its number.
                    if (ConnectivityManagerCompat.isActiveNetworkMetered(connManager)) {
                        int restrictBackgroundStatus = ConnectivityManagerCompat.getRestrictBackgroundStatus(connManager);
                        switch (restrictBackgroundStatus) {
                            case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_DISABLED: {
                                backgroundDataUsageState = "RESTRICT_BACKGROUND_STATUS_DISABLED";
                                break;
                            }
                            case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_ENABLED: {
                                backgroundDataUsageState = "RESTRICT_BACKGROUND_STATUS_ENABLED";
                                break;
                            }
                            case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_WHITELISTED: {
                                backgroundDataUsageState = "RESTRICT_BACKGROUND_STATUS_WHITELISTED";
                                break;
                            }
                            default: {
                                backgroundDataUsageState = "NEW RESTRICTION ID " + restrictBackgroundStatus;
                                break;
                            }
                        }
                    } else {
                        backgroundDataUsageState = "NOT METERED NETWORK OR NO CONNECTION";
                    }
                }
                jsonNetworkObject.put("background_data", backgroundDataUsageState);

                // This row takes the caller's source, while the other getters always use
                // continuous.
                telephonyValues = DeviceStateTableHandler.buildValues("telephonyServiceState", jsonNetworkObject.toString(), source.name());

                // When set, the row is also logged and inserted immediately; it is returned either
                // way.
                if (alsoWriteToLogsTab) {
                    logContentValues(appContext, telephonyValues);
                }
            } catch (JSONException e) {

                e.printStackTrace();
                // A JSON failure returns null, so nothing is logged or inserted for this call.
                return null;
            }

        }

        // Null when no ConnectivityManager is available.
        return telephonyValues;
    }

    /**
     * Logging the storage data from the database or the path.
     *
     * @param context with the application context.
     */
    private static void logStorageData(final Context context) {
        // Builds one "storageData" row holding a JSON array and inserts it on its own. The array
        // holds the database file entry with its size and row counts, then the total size of every
        // file under the app data directory.
        final Context appContext = context.getApplicationContext();
        final JSONArray folderSizesArray = new JSONArray();
        File file = appContext.getDatabasePath("the_lorvivel.db");
        // The name is the path with a backslash and the file name appended. File.length is 0 when
        // the file does not exist.
        JSONObject dbFileJson = createFileSizeJson(file.getPath() + "\\" + file.getName(), file.length());
        try {
            dbFileJson.put("rows", DatabaseOpenHelper.getRowCounts(appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        folderSizesArray.put(dbFileJson);
        try {
            // Sizes are summed over files only, since listFilesRecursively never returns
            // directories. If the package lookup fails, the array keeps only the database entry.
            List<File> files = listFilesRecursively(new File(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).applicationInfo.dataDir));
            long size = 0L;
            for (int i = 0; i < files.size(); i++) {
                size += files.get(i).length();
            }
            folderSizesArray.put(createFileSizeJson("totalFolderSize", size));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ContentValues values = DeviceStateTableHandler.buildValues("storageData", folderSizesArray.toString(), Consts.Source.continuous.name());
        DeviceStateTableHandler deviceStateTableHandler = DeviceStateTableHandler.getInstance();
        deviceStateTableHandler.insertValues(appContext, values);
    }

    /**
     * Runs the full sweep. The preference gate covers most states, but location permission and
     * Wi-Fi are always recorded. The insert, storage data and timestamp steps run whether or not
     * the gate is open.
     */
    public static void logDeviceStates(final Context context) {
        final Context appContext = context.getApplicationContext();
        List<ContentValues> allValuesToSave = new ArrayList<ContentValues>(14);
        if ((LorvivelPreferences.getInstance(appContext)).shouldLogDeviceStates()) {
            allValuesToSave.add(getLocationProvidersState(appContext));
            allValuesToSave.add(getBluetoothState(appContext));
            allValuesToSave.add(getAirplaneModeState(appContext));
            allValuesToSave.add(getBatteryState(appContext));

            final Context appContext1 = context.getApplicationContext();
            final ContentResolver contentResolver = appContext1.getContentResolver();
            int mobileValue = -1;
            if (contentResolver != null) {
                // Mobile data is read from Settings.Secure below API 17 and from Settings.Global
                // after; -1 stands for a missing setting or no resolver.
                mobileValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                        Settings.Secure.getInt(contentResolver, "mobile_data", -1)
                        : Settings.Global.getInt(contentResolver, "mobile_data", -1);
            }
            ContentValues mobileDataValues = null;
            // Only 1 and 0 produce a row. Any other value leaves null, which is removed before the
            // insert.
            if (mobileValue == 1) {
                mobileDataValues = DeviceStateTableHandler.buildValues("mobileData", "on", Consts.Source.continuous.name());
            } else if (mobileValue == 0) {
                mobileDataValues = DeviceStateTableHandler.buildValues("mobileData", "off", Consts.Source.continuous.name());
            }

            allValuesToSave.add(mobileDataValues);

            // Built without immediate logging, so this row is saved only by the bulk insert below.
            allValuesToSave.add(getTelephonyServiceState(appContext, Consts.Source.continuous, false));

            // A fixed "device" = "on" row is added on every gated sweep.
            allValuesToSave.add(DeviceStateTableHandler.buildValues("device", "on", Consts.Source.continuous.name()));

            ContentValues ignoringBatteryOptimization = null;
            // The battery optimization, power save, doze and interactive states need API 23 or
            // later. On older devices, or without a PowerManager, each stays null and is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Context appContext2 = context.getApplicationContext();
                PowerManager powerManager = (PowerManager) appContext2.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    boolean isIgnoringBatteryOptimization = powerManager.isIgnoringBatteryOptimizations(appContext2.getPackageName());
                    ignoringBatteryOptimization = DeviceStateTableHandler.buildValues("ignoringBatteryOptimization", isIgnoringBatteryOptimization ? "on" : "off", Consts.Source.continuous.name());
                }
            }

            allValuesToSave.add(ignoringBatteryOptimization);

            ContentValues devicePowerMode = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context appContext2 = context.getApplicationContext();
                final PowerManager powerManager = (PowerManager) appContext2.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    devicePowerMode = DeviceStateTableHandler
                            .buildValues("devicePowerMode", powerManager.isPowerSaveMode() ? "on" : "off", Consts.Source.continuous.name());
                }
            }

            allValuesToSave.add(devicePowerMode);
            ContentValues deviceDozeMode = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context appContext2 = context.getApplicationContext();
                final PowerManager powerManager = (PowerManager) appContext2.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    deviceDozeMode = DeviceStateTableHandler
                            .buildValues("deviceIdle", powerManager.isDeviceIdleMode() ? "on" : "off", Consts.Source.continuous.name());
                }
            }
            allValuesToSave.add(deviceDozeMode);

            ContentValues interactiveValues = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context appContext2 = context.getApplicationContext();
                final PowerManager powerManager = (PowerManager) appContext2.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    interactiveValues = DeviceStateTableHandler
                            .buildValues("deviceInteractive", powerManager.isInteractive() ? "on" : "off", Consts.Source.continuous.name());
                }
            }
            allValuesToSave.add(interactiveValues);

        }
        final Context appContext3 = context.getApplicationContext();
        // checkSelfPermission returns 0 for PERMISSION_GRANTED, so the value is the string "true"
        // or "false".
        allValuesToSave.add(DeviceStateTableHandler.buildValues("locationPermissionGranted",
                String.valueOf(ActivityCompat.checkSelfPermission(appContext3,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == 0), Consts.Source.continuous.name())
        );
        final WifiManager wifiManger = (WifiManager) appContext3.getSystemService(Context.WIFI_SERVICE);
        if (wifiManger != null) {
            final int wifiState = wifiManger.getWifiState();
            String wifiStatus = "unknown";
            // Transitional Wi-Fi states count as the state they are heading to; anything else
            // stays "unknown".
            if ((wifiState == WifiManager.WIFI_STATE_DISABLED) || wifiState == WifiManager.WIFI_STATE_DISABLING) {
                wifiStatus = "off";
            } else if ((wifiState == WifiManager.WIFI_STATE_ENABLED) || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                wifiStatus = "on";
            }
            allValuesToSave.add(DeviceStateTableHandler.buildValues("wifi", wifiStatus, Consts.Source.continuous.name()));
        }

        // List.remove(Object) removes one null per call and returns false once none remain, so the
        // empty loop strips them all.
        while (allValuesToSave.remove(null)) {
            // drop every state that could not be read
        }

        final DeviceStateTableHandler deviceStateTableHandler = DeviceStateTableHandler.getInstance();
        // The bulk insert runs before logStorageData, which inserts its own separate row.
        deviceStateTableHandler.insertAllValues(appContext3, allValuesToSave);
        logStorageData(appContext3);
        // Written after both inserts, as the time of the last sweep.
        LorvivelPreferences.getInstance(appContext3).setLongValue("KEY_LOG_DEVICE_STATE", System.currentTimeMillis());

    }

    /**
     * Null rows are ignored. Otherwise the state_name value is logged at debug level and the row
     * is inserted on its own.
     */
    public static void logContentValues(final Context context, final ContentValues contentValues) {
        if (contentValues != null) {
            final Context appContext = context.getApplicationContext();
            Logger.log(appContext, Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.STATE, "DeviceStateMonitorService", "logDeviceState()", "stateName: " + contentValues.getAsString("state_name"));

            DeviceStateTableHandler deviceStateTableHandler = DeviceStateTableHandler.getInstance();
            deviceStateTableHandler.insertValues(appContext, contentValues);
        }
    }

    private static JSONObject createFileSizeJson(String fileName, long fileSize) {
        JSONObject fileJson = new JSONObject();
        try {
            fileJson = new JSONObject();
            fileJson.put("file", fileName);
            double MB = 1024.0 * 1024;
            // Converts bytes to megabytes rounded to three decimals. For example, 1000000 bytes is
            // 0.95367 MB; times 1000 that rounds to 954, giving 0.954.
            fileJson.put("size", (Math.round((fileSize / MB) * 1000.0)) / 1000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileJson;
    }

    private static List<File> listFilesRecursively(File rootFolder) {

        List<File> fileList = new ArrayList<File>();
        // listFiles returns null for a non-directory or an I/O error, which yields an empty list.
        final File[] files = rootFolder.listFiles();

        if (files != null) {

            for (File file : files) {
                // Walks depth-first and collects only non-directory entries. An exception on one
                // entry skips just that entry.
                try {
                    if (file.isDirectory()) {
                        fileList.addAll(listFilesRecursively(file));
                    } else {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileList;
    }
}
