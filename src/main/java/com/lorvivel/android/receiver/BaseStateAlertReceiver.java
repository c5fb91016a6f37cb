/*
 * Sends state-alert broadcasts either to a scheduled StateAlertService or to abstract hooks that a
 * subclass implements. onReceive reads the alert type as an enum ordinal and routes permission
 * alerts and sensor alerts to separate parsers. Each parser only logs unless a session is active,
 * then checks LorvivelPreferences to decide whether the library shows the alert itself through
 * startAlertService or hands it to the subclass.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.StateAlertService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.LorvivelPreferences;

public abstract class BaseStateAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The type travels as an ordinal of Consts.LorvivelStateAlert, so sender and receiver must
        // share the enum order; a missing extra defaults to None, which matches neither branch and
        // is ignored.
        int type = intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());
        if (type == Consts.LorvivelStateAlert.Permission.ordinal()) {
            parseMissingPermission(context, intent);
        } else if (type == Consts.LorvivelStateAlert.Sensor.ordinal()) {
            parseSensorStatusChanged(context, intent);
        }
    }

    private void parseMissingPermission(Context context, Intent intent) {
        String permission = intent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO");
        boolean isLogged = BroadcastHelper.hasActiveSession(context);
        // The permission extra is only logged and passed to the hooks; the grant check here always
        // tests ACCESS_FINE_LOCATION whatever the extra holds.
        if (isLogged && ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {

            // When the library handles alerts, shouldDisplayPermissionLocationDialog chooses
            // between scheduling the dialog service and the never-ask-again hook; otherwise the
            // subclass gets onDetectedMissingPermission.
            if (LorvivelPreferences.getInstance(context).getLorvivelHandlesStateAlert()) {

                if (LorvivelPreferences.getInstance(context).shouldDisplayPermissionLocationDialog()) {
                    Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                            "BaseStateAlertReceiver", "parseMissingPermission()", "Display permission dialog: " + permission);

                    startAlertService(context, intent);
                } else {
                    Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                            "BaseStateAlertReceiver", "parseMissingPermission()", "Wont show permission dialog: " + permission);

                    onDetectedMissingPermissionAfterUserPressedNeverAskAgain(context, permission);
                }
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                        "BaseStateAlertReceiver", "parseMissingPermission()", "Call onDetectedMissingPermission with " + permission);
                onDetectedMissingPermission(context, permission);
            }
        } else {
            // Reached when no session is active or fine location is already granted; nothing
            // happens besides this log line.
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                    "BaseStateAlertReceiver", "parseMissingPermission()", "User logged in = " + isLogged + " or/and permission already granted");
        }
    }

    private void parseSensorStatusChanged(Context context, Intent intent) {

        Logger logger = Logger.getInstance(context.getApplicationContext());
        boolean isLogged = BroadcastHelper.hasActiveSession(context);
        if (!isLogged) {
            logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                    "BaseStateAlertReceiver", "parseSensorStatusChanged()", "user not logged in");
            return;
        }

        // The sensor index extra defaults to -1 when absent; the resolved name is used only in log
        // messages, while onSensorStateChanged gets the SensorType looked up from the same index.
        String sensor = SensorsManager.getInstance().getSensorName(intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1));
        // isSensorStateAlert decides ownership: true schedules the library's alert service, false
        // passes the sensor type and the remove-notification flag, which defaults to false, to the
        // subclass.
        if (LorvivelPreferences.getInstance(context).isSensorStateAlert()) {

            logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                    "BaseStateAlertReceiver", "parseSensorStatusChanged()", sensor + " disabled, lorvivel handles it");

            startAlertService(context, intent);
        } else {

            logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                    "BaseStateAlertReceiver", "parseSensorStatusChanged()", sensor + " disabled, lorvivel doesn't handling it");

            onSensorStateChanged(context,
                    SensorsManager.getInstance().getSensorType(intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1)),
                    intent.getBooleanExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", false));
        }
    }

    private void startAlertService(Context context, Intent intent) {
        Intent stateAlertService = new Intent(context, StateAlertService.class);
        // Copies every extra of the incoming broadcast, including the alert type and info keys, so
        // StateAlertService receives the same payload the receiver parsed.
        stateAlertService.putExtras(intent);
        StateAlertService.scheduleAlert(context, stateAlertService);
    }

    /**
     *
     * @param context application context
     * @param permission permission not granted {@link android.Manifest.permission}
     */
    public abstract void onDetectedMissingPermission(Context context, String permission);

    /**
     *
     * @param context application context
     * @param permission permission not granted {@link android.Manifest.permission}
     */
    public abstract void onDetectedMissingPermissionAfterUserPressedNeverAskAgain(Context context, String permission);

    /**
     *
     * @param context application context
     * @param sensor sensor has turned on/off {@link SensorType}
     */
    public abstract void onSensorStateChanged(Context context, SensorType sensor, boolean removeNotification);
}
