package com.lorvivel.android.statealert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.DeviceNetworkUtils;

import java.util.HashMap;

/**
 * This class returns a data of a specific sensor according to it's id.
 * Please see SensorType for the supported sensors.
 */

public class SensorsManager {

    /**
     * Created eagerly when the class loads, so every caller shares one map.
     */
    private static SensorsManager sInstance = new SensorsManager();

    public static SensorsManager getInstance() {
        return sInstance;
    }

    /**
     * Field initializers run before this body, so the map already exists when it is filled here.
     */
    private SensorsManager() {
        // Only these four sensors have a settings action, and the map size bounds the id checks
        // below.
        sensors.put(SensorType.wifi, Settings.ACTION_WIFI_SETTINGS);
        sensors.put(SensorType.network, Settings.ACTION_SETTINGS);
        sensors.put(SensorType.location, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        sensors.put(SensorType.bluetooth, Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    /***
     * This map hold a pair of (sensor, action)
     */
    private HashMap<SensorType, String> sensors = new HashMap<SensorType, String>();

    /***
     * Notify the user about disabled sensors.
     */
    public void notifyDisabledSensors(Context context) {

        // If WIFI is turned off
        if (!DeviceNetworkUtils.isWifiEnabled(context)) {
            // Passing false asks receivers to raise the alert rather than clear an existing one.
            broadcastSensorState(context, SensorType.wifi, false);
        }

        // If network is turned off
        if (!DeviceNetworkUtils.isMobileDataEnabled(context)) {
            broadcastSensorState(context, SensorType.network, false);
        }

        // If location is turned off
        if (isLocationDisconnected(context)) {
            // Location is checked with the same rule that handleLocationRequest in
            // StateAlertManager uses.
            broadcastSensorState(context, SensorType.location, false);
        }

        // If Bluetooth is turned off
        if (!DeviceNetworkUtils.isBluetoothEnabled()) {
            broadcastSensorState(context, SensorType.bluetooth, false);
        }

    }

    /***
     * Return the Setting Action String of the spot sensor entry by the id that was given as a parameter.
     * Please see SensorType for the supported sensors.
     * @param id Sensor id.
     * @return The sensor action string or null if this type of sensor isn't support.
     */
    public String getSensorAction(int id) {

        // If the sensor id that was given as a parameter isn't valid.
        if (id < 0 || id > sensors.size()) {
            return null;
        }

        // Get the sensor action string
        String ret = sensors.get(SensorType.values()[id]);

        return ret;
    }

    /***
     * Return the name of the spot sensor entry by the type that was given as a parameter.
     * Please see SensorType for the supported sensors.
     * @param sensor Sensor type from the SensorType enum.
     * @return The name of the sensor.
     */
    public String getSensorName(SensorType sensor) {

        // Get the sensor name string
        String ret = sensor.name();

        return ret;
    }

    /***
     * Return the name of the spot sensor entry by the id that was given as a parameter.
     * Please see SensorType for the supported sensors.
     * @param id Sensor id.
     * @return The name of the sensor, or null if this type of sensor isn't supported.
     */
    public String getSensorName(int id) {

        // If the sensor id that was given as a parameter isn't valid.
        if (id < 0 || id > sensors.size()) {
            return null;
        }

        // Go through all the available sensors
        for (SensorType sensor : sensors.keySet()) {

            // If we found the correct sensor
            if (id == sensor.ordinal()) {

                // Get the sensor name string
                return sensor.name();
            }
        }

        return null;
    }

    /***
     * Return the type of the spot sensor entry by the id that was given as a parameter.
     * @param id Sensor id.
     * @return The type of the sensor.
     */
    public SensorType getSensorType(int id) {

        // If the sensor id that was given as a parameter isn't valid
        if (id < 0 || id > sensors.size()) {
            return null;
        }

        // Go through all the available sensors
        for (SensorType sensor : sensors.keySet()) {

            // If we found the correct sensor
            if (id == sensor.ordinal()) {
                return sensor;
            }
        }

        return null;
    }

    /**
     * Does nothing without a context or an active session. Receivers decode the alert kind and the
     * sensor by enum ordinal, so reordering Consts.LorvivelStateAlert or SensorType changes what they
     * see.
     */
    public void broadcastSensorState(Context context, SensorType sensor, boolean removeNotIfExist) {
        if (context != null && BroadcastHelper.hasActiveSession(context)) {
            Intent intent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Sensor.ordinal());
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", sensor.ordinal());
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", removeNotIfExist);
            ComponentName componentName = DeviceNetworkUtils.getLorvivelStateReceiver(context.getApplicationContext());

            // With no known receiver the broadcast goes out implicitly, matched by action only.
            if (componentName != null) {
                intent.setComponent(componentName);
            }

            context.sendBroadcast(intent);
        }
    }


    /**
     * Returns true when location is switched off system-wide.
     */
    public boolean isLocationDisconnected(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
                // so a missing setting reads as disconnected.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode == Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before KitKat, location counts as off when no provider is allowed, whether the
            // string is null or empty.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return TextUtils.isEmpty(locationProviders);
        }
    }
}
