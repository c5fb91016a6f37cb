/*
 * Decides when to ask for runtime permissions and when to raise location alerts, with each public
 * entry point except openPermissionDialog and removeNotification first checking for an active
 * session. displayPermissionOnFirstStart feeds a fixed permission list to openPermissionDialog.
 * handleLocationRequest broadcasts a permission alert itself and hands the location sensor alert
 * to SensorsManager. removeNotification instead routes a removal request through
 * StateAlertService. Every alert carries its kind as a Consts.LorvivelStateAlert ordinal, in the
 * same extras SensorsManager uses.
 */
package com.lorvivel.android.statealert;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.StateAlertService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/***
 * This class manage spot system for the sensors and the permissions.
 */

public class StateAlertManager {

    private static StateAlertManager sInstance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static StateAlertManager getInstance() {

        if (null == sInstance) {
            sInstance = new StateAlertManager();
        }
        return sInstance;
    }

    /**
     * Returns true only when a request dialog was started. Below API 23, with a null or empty
     * array, or when every permission is already granted, it returns false and asks nothing. Only
     * the missing permissions are requested, under request code 1789, so a result callback must
     * match that code.
     */
    public boolean openPermissionDialog(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length != 0) {
            List<String> missingPermissions = new ArrayList<>();

            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }

            if (!missingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[0]), 1789);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether fine location is granted, but returns false for a null context, for no
     * active session, and when the location-permission preference is defined and location is off.
     * Example: preference defined, permission granted and location off gives a sensor alert and
     * false; permission missing with location on gives a permission alert and false.
     */
    public boolean handleLocationRequest(Context context) {
        if (context == null) {
            return false;
        } else {
            // From here on the application context is used, including for the logger and the
            // receiver lookup.
            context = context.getApplicationContext();
            if (!BroadcastHelper.hasActiveSession(context)) {
                final Logger logger = Logger.getInstance(context);
                logger.log(Logger.Level.WARNING, Logger.Category.UTILS, Logger.Type.LOCATION, "StateAlertManager", "handleLocationRequest", "User isn't logged in");
                return false;
            }

            //here we check permission
            boolean isFineLocationPermissionOk = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;


            // Both alerts are raised only once the location-permission preference is defined;
            // otherwise the result is just the permission check above.
            if (isPermissionAvailable(context)) {
                // Alert about the missing fine location permission
                if (!isFineLocationPermissionOk) {
                    Intent intent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
                    intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Permission.ordinal());
                    // Unlike sensor alerts, the info extra here is the permission string rather
                    // than an enum ordinal.
                    intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", Manifest.permission.ACCESS_FINE_LOCATION);
                    ComponentName componentName = DeviceNetworkUtils.getLorvivelStateReceiver(context);

                    if (componentName != null) {
                        intent.setComponent(componentName);
                    }
                    context.sendBroadcast(intent);
                }

                // Alert about the disabled location sensor
                if (SensorsManager.getInstance().isLocationDisconnected(context)) {
                    SensorsManager.getInstance().broadcastSensorState(context, SensorType.location, false);
                    return false;
                }

            }
            return isFineLocationPermissionOk;
        }
    }

    /**
     * Asks StateAlertService to clear the permission alert for the given permission, with the
     * remove flag set to true.
     */
    public void removeNotification(Context context, String permission) {
        Intent intent = new Intent(context, StateAlertService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Permission.ordinal());
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", permission);
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", true);
        StateAlertService.scheduleAlert(context, intent);
    }

    /**
     * Requests the location and phone state permissions, plus call and audio permissions when
     * ServerConfig.isStaging is set. Does nothing without an active session, and the dialog result
     * is ignored.
     */
    public void displayPermissionOnFirstStart(Activity mainActivity) {
        if (BroadcastHelper.hasActiveSession(mainActivity)) {
            // PERMISSIONS
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.READ_PHONE_STATE);

            if (ServerConfig.isStaging) {
                permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            StateAlertManager.getInstance().openPermissionDialog(mainActivity, permissions.toArray(new String[0]));
        }
    }

    private boolean isPermissionAvailable(Context context) {
        LorvivelPreferences settingsStore = LorvivelPreferences.getInstance(context);
        return settingsStore.isLocationPermissionDefined();
    }
}
