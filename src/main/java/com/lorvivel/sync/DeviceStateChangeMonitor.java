/*
 * Watches Bluetooth, battery, airplane mode, Wi-Fi, location providers, charging and the active
 * network, and records only transitions. `trigger` runs each check on a background thread under a
 * static lock. Every check compares the current reading with the `PhoneState` fields and updates
 * them. Rows that changed go to `DeviceStateTableHandler`, and the state is written back as JSON
 * under "state_monitor_string", the same key the constructor reads. Charging and network changes
 * also reach `Tracker`, `DataCollectionUtils`, `ContextWakeup` and `AccessPointTable`.
 * `getInstance` must have been called with a context before `trigger` can do anything, because it
 * sets `contextRef`.
 */
package com.lorvivel.sync;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class DeviceStateChangeMonitor {
    /**
     * Static, so runs from every thread `trigger` starts queue on one monitor and never touch
     * `state` at the same time.
     */
    private static final Object lock = new Object();
    private static DeviceStateChangeMonitor instance;
    /**
     * Loaded once from preferences and changed only by the check methods, which `trigger` calls
     * while it holds `lock`.
     */
    private PhoneState state;

    /**
     * Soft, so the system may clear it; once cleared, each `trigger` does nothing until
     * `getInstance` is called again.
     */
    private SoftReference<Context> contextRef;

    /**
     * Every call replaces `contextRef` with the application context, which also restores a
     * reference that has been cleared.
     */
    public static DeviceStateChangeMonitor getInstance(Context ctx) {
        if (instance == null) {
            instance = new DeviceStateChangeMonitor(ctx.getApplicationContext());
        }
        instance.contextRef = new SoftReference<>(ctx.getApplicationContext());
        return instance;
    }

    private DeviceStateChangeMonitor(Context ctx) {
        this.state = PhoneState.fromJson(PreferenceManager.getDefaultSharedPreferences(ctx).getString("state_monitor_string", ""));
    }

    /**
     * Each call runs on a new thread, and the static lock serializes runs so state updates and the
     * preference write never interleave. Nothing happens when the context is gone or Lorvivel is in
     * the foreground. Codes other than 1, 2 and 3 do nothing.
     */
    public final void trigger(final int eventCode) {
        new Thread() {
            @Override
            public void run() {
                List<ContentValues> statesForTable;
                synchronized (DeviceStateChangeMonitor.lock) {
                    if (DeviceStateChangeMonitor.this.contextRef != null) {
                        Context ctx = DeviceStateChangeMonitor.this.contextRef.get();
                        if (ctx != null) {
                            if (!LorvivelPreferences.getInstance(ctx).isLorvivelAsForeground()) {
                                boolean saveChange = false;
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                                try {
                                    switch (eventCode) {
                                        case 1:
                                            // Code 1 is throttled. If a full query ran less than
                                            // 60000 ms ago, only charging and network are checked.
                                            // Example: last full query at t=0 and an event at
                                            // t=45000 gives 45000 < 60000, so this is a light
                                            // check; an event at t=61000 falls through to the full
                                            // query.
                                            long diffFromLastReceiver = System.currentTimeMillis() - DeviceStateChangeMonitor.this.state.lastGoogleReceiverTrigger;
                                            if (diffFromLastReceiver < 60000L) {
                                                boolean boolChanged = DeviceStateChangeMonitor.this.monitorChargingState(ctx);
                                                // The network check is the left operand, so it
                                                // always runs, and the charging result was taken on
                                                // the line before; both checks therefore run even
                                                // when one reports a change.
                                                if (DeviceStateChangeMonitor.this.monitorConnectivityState(ctx) || boolChanged) {
                                                    saveChange = true;
                                                }
                                                statesForTable = null;
                                                break;
                                            }
                                            // at least a minute since the last full query: fall through to a full query
                                        case 2:
                                        case 3:
                                            // The new timestamp is only persisted if something
                                            // below sets `saveChange`; otherwise it lives in
                                            // memory until the next save.
                                            DeviceStateChangeMonitor.this.state.lastGoogleReceiverTrigger = System.currentTimeMillis();
                                            // Each query returns null when its reading is missing,
                                            // unchanged or failed, so the list holds only
                                            // transitions.
                                            statesForTable = new ArrayList<>(5);
                                            statesForTable.add(DeviceStateChangeMonitor.this.queryBluetoothState(ctx));
                                            statesForTable.add(DeviceStateChangeMonitor.this.queryBatteryState(ctx));
                                            statesForTable.add(DeviceStateChangeMonitor.this.queryAirplaneMode(ctx));
                                            statesForTable.add(DeviceStateChangeMonitor.this.queryWifiState(ctx));
                                            statesForTable.add(DeviceStateChangeMonitor.this.queryProviders(ctx));
                                            // Same ordering as the light path: both checks run
                                            // before the OR is taken.
                                            boolean isCharging = DeviceStateChangeMonitor.this.monitorChargingState(ctx);
                                            if (DeviceStateChangeMonitor.this.monitorConnectivityState(ctx) || isCharging) {
                                                saveChange = true;
                                                break;
                                            }
                                            break;
                                        default:
                                            statesForTable = null;
                                            break;
                                    }
                                    if (statesForTable != null) {
                                        // `remove(null)` takes out one null per call, so the loop
                                        // repeats until none are left.
                                        while (statesForTable.remove(null)) {
                                        }
                                        // Rows go to the table only when at least one source
                                        // changed, and writing them also forces the state to be
                                        // saved.
                                        if (!statesForTable.isEmpty()) {
                                            DeviceStateTableHandler.getInstance();
                                            DeviceStateTableHandler.insertAllValues(ctx, statesForTable);
                                            saveChange = true;
                                        }
                                    }
                                    if (saveChange) {
                                        // `apply` writes asynchronously; the in-memory `state` is
                                        // already current for the next run.
                                        prefs.edit().putString("state_monitor_string", DeviceStateChangeMonitor.this.state.toJsonString()).apply();
                                    }
                                } catch (Exception e) {
                                    Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "trigger", e);
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    private ContentValues queryBluetoothState(Context ctx) {
        try {
            ContentValues ret = DeviceStateMonitor.getBluetoothState(ctx);
            // The pattern shared by the query methods: null when there is no reading or no
            // "state_value", null when the reading matches the stored flag, and otherwise the flag
            // is updated and the row returned.
            if (ret == null || !ret.containsKey("state_value")) {
                return null;
            }
            // Any value other than "on" counts as off.
            boolean isOn = ret.getAsString("state_value").equals("on");
            if (isOn == this.state.bluetoothWasOn) {
                return null;
            }
            this.state.bluetoothWasOn = isOn;
            return ret;
        } catch (Exception e) {
            Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryBlueToothState", e);
        }
        return null;
    }

    private ContentValues queryBatteryState(Context ctx) {
        try {
            ContentValues ret = DeviceStateMonitor.getBatteryState(ctx);
            if (ret == null || !ret.containsKey("state_value")) {
                return null;
            }
            // Only "ok" counts as a good battery; every other value is treated as not ok.
            boolean isOn = ret.getAsString("state_value").equals("ok");
            if (isOn == this.state.batteryWasOk) {
                return null;
            }
            this.state.batteryWasOk = isOn;
            return ret;
        } catch (Exception e) {
            Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryBatteryState", e);
        }
        return null;
    }

    private ContentValues queryAirplaneMode(Context ctx) {
        try {
            ContentValues ret = DeviceStateMonitor.getAirplaneModeState(ctx);
            if (ret == null || !ret.containsKey("state_value")) {
                return null;
            }
            boolean isOn = ret.getAsString("state_value").equals("on");
            if (isOn == this.state.airPlaneWasOn) {
                return null;
            }
            // The sync and wakeup run before the flag is stored. If either throws, the catch
            // returns null and `airPlaneWasOn` stays unchanged, so the next trigger sees the same
            // transition and tries again.
            if (!isOn) {
                DataCollectionUtils.syncWithServerIfNecessary(ctx.getApplicationContext(), true, SyncSource.SyncAirplaneModeNotActive, null);
                ContextWakeup.getInstance().onAirplaneModeOff(ctx.getApplicationContext());
            }
            this.state.airPlaneWasOn = isOn;
            return ret;
        } catch (Exception e) {
            Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryAirPlaneMode", e);
        }
        return null;
    }

    private ContentValues queryWifiState(Context ctx) {
        try {
            // As in DeviceStateMonitor.logDeviceStates, enabling counts as on and disabling as off.
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService("wifi");
            // A missing Wi-Fi service is treated like the unknown state, so no row is built.
            int wifiState = wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : wifiManager.getWifiState();
            ContentValues ret = wifiState == WifiManager.WIFI_STATE_UNKNOWN ? null : DeviceStateTableHandler.buildValues("wifi",
                    wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING ? "on" : "off", Consts.Source.continuous.name());
            if (ret == null || !ret.containsKey("state_value")) {
                return null;
            }
            boolean isOn = ret.getAsString("state_value").equals("on");
            if (isOn == this.state.wifiEnabled) {
                return null;
            }
            this.state.wifiEnabled = isOn;
            return ret;
        } catch (Exception e) {
            Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryWifiState", e);
        }
        return null;
    }

    private ContentValues queryProviders(Context ctx) {
        try {
            ContentValues ret = DeviceStateMonitor.getLocationProvidersState(ctx);
            if (ret == null || !ret.containsKey("state_value")) {
                return null;
            }
            String names = ret.getAsString("state_value");
            // An empty provider list is never recorded, so the last non-empty string stays as the
            // baseline.
            if (TextUtils.isEmpty(names) || names.equals(this.state.providersString)) {
                return null;
            }
            this.state.providersString = names;
            return ret;
        } catch (Exception e) {
            Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryProviders", e);
        }
        return null;
    }

    @SuppressLint("NewApi")
    private boolean monitorChargingState(Context ctx) {
        try {
            // Registering a null receiver for this sticky broadcast only returns the latest
            // battery intent; nothing stays registered.
            Intent batteryStatus = ctx.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            boolean isCharging = false;
            if (batteryStatus != null) {
                // If "plugged" is absent, -1 matches none of the three plug types, so the device
                // counts as not charging.
                int chargePlug = batteryStatus.getIntExtra("plugged", -1);
                if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    isCharging = true;
                }
            }
            // Returns true only on a transition; the same reading twice in a row reports no
            // change.
            if (isCharging == this.state.charging) {
                return false;
            }
            this.state.charging = isCharging;
            // Plugging in updates the charger channel and asks for a sync without forcing it,
            // whereas airplane-off passes true. Unplugging updates the channel and notifies
            // `ContextWakeup`.
            if (this.state.charging) {
                Tracker.getInstance(ctx.getApplicationContext()).updateChargerChannelData(true);
                DataCollectionUtils.syncWithServerIfNecessary(ctx.getApplicationContext(), false, SyncSource.PowerConnected, null);
            } else {
                Tracker.getInstance(ctx.getApplicationContext()).updateChargerChannelData(false);
                ContextWakeup.getInstance().onChargerDetached(ctx.getApplicationContext());
            }
            return true;
        } catch (Exception e) {
            Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "monitorChargingState", e);
        }
        return false;
    }

    private boolean monitorConnectivityState(Context ctx) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService("connectivity");
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                WifiManager manager = (WifiManager) ctx.getApplicationContext().getSystemService("wifi");
                if (manager != null) {
                    WifiInfo wifiInfo = manager.getConnectionInfo();
                    // The leave record uses the stored SSID, BSSID and RSSI, then clears them so it
                    // is written only once.
                    if ((info == null && !TextUtils.isEmpty(this.state.lastKnownWifiSsid)) || (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getState() == NetworkInfo.State.CONNECTED && !TextUtils.isEmpty(this.state.lastKnownWifiSsid))) {
                        Tracker.getInstance(ctx.getApplicationContext()).updateRouterChannelByAddress(this.state.lastKnownWifiBssid, this.state.lastKnownWifiSsid, this.state.lastKnownWifiRssi);
                        AccessPointTable.getInstance();
                        AccessPointTable.buildJson(ctx.getApplicationContext(), this.state.lastKnownWifiSsid.replaceAll("^\"|\"$", ""), this.state.lastKnownWifiBssid, this.state.lastKnownWifiRssi, System.currentTimeMillis(), false, DeviceNetworkUtils.getGatewayIp(ctx.getApplicationContext()), Consts.Source.onChange);
                        this.state.lastKnownWifiBssid = "";
                        this.state.lastKnownWifiSsid = "";
                        this.state.lastKnownWifiRssi = -1;
                        return true;
                    } else if ((info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.getState() == NetworkInfo.State.CONNECTED) && !this.state.lastKnownWifiSsid.equals(wifiInfo.getSSID())) {
                        this.state.lastKnownWifiBssid = wifiInfo.getBSSID();
                        this.state.lastKnownWifiSsid = wifiInfo.getSSID();
                        this.state.lastKnownWifiRssi = wifiInfo.getRssi();
                        Tracker.getInstance(ctx.getApplicationContext()).updateRouterChannelByAddress(this.state.lastKnownWifiBssid, this.state.lastKnownWifiSsid, this.state.lastKnownWifiRssi);
                        AccessPointTable.getInstance();
                        AccessPointTable.buildJson(ctx.getApplicationContext(), this.state.lastKnownWifiSsid.replaceAll("^\"|\"$", ""), wifiInfo.getBSSID(), wifiInfo.getRssi(), System.currentTimeMillis(), true, DeviceNetworkUtils.getGatewayIp(ctx.getApplicationContext()), Consts.Source.onChange);
                        return true;
                    }
                }
            }
            // Reached when either system service is missing or neither leave nor join matched.
            return false;
        } catch (Exception e) {
            Logger.getInstance(ctx).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "monitorConnectivityState", e);
        }
        return false;
    }
}
