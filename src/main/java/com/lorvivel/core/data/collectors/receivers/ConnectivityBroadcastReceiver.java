package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.AccessPointTable;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceStateMonitor;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.Tracker;

/**
 * After each connectivity broadcast, reports wifi connects and disconnects by comparing the active
 * network with the last connected wifi.
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
    /**
     * This is static, so the last connected wifi outlives a single receiver instance. The
     * disconnect report is built from it.
     */
    private static WifiInfo lastWifiInfo;

    private Object lock = new Object();

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Context appContext = context.getApplicationContext();

        LorvivelPreferences settings = LorvivelPreferences.getInstance(appContext);
        if (settings.shouldSendBackgroundLogForce()) {
            DeviceStateMonitor.getTelephonyServiceState(appContext, Consts.Source.onChange, true);
        }

        // Command 28 is queued whenever any network is available, independent of the wifi handling
        // below.
        if (DeviceNetworkUtils.isNetworkAvailable(appContext)) {
            Logger.log(appContext, Logger.Level.INFO, Logger.Category.UTILS,
                    Logger.Type.NETWORK, "LorvivelUtils", "onNetworkBecomeAvailable()", null);
            final Intent commandIntent = new Intent(appContext, CommandService.class);
            commandIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 28);
            CommandService.enqueueWork(appContext.getApplicationContext(), commandIntent);
        }

        Context applicationContext = appContext.getApplicationContext();
        synchronized (lock) {

            ConnectivityManager conManager = (ConnectivityManager)applicationContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing system service ends the call before any wifi report.
            if (conManager == null) {
                Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.NETWORK, "ConnectivityBroadcastReceiver", "onReceive()",  "no connectivity manager");
                return;
            }
            final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

            WifiManager wifiManager = (WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.NETWORK, "ConnectivityBroadcastReceiver", "onReceive()", "no wifi manager");
                return;
            }

            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            boolean isMobile = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            boolean isConnected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
            boolean isNetworkWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

            // A disconnect is reported when wifi was recorded and now there is no active network
            // or a connected mobile one. Clearing the record afterwards makes it report once, and
            // the router channel still gets the old info.
            if (lastWifiInfo != null && (networkInfo == null || (isConnected && isMobile))) {
                reportWifiConnection(applicationContext, stripQuotes(lastWifiInfo.getSSID()), lastWifiInfo.getBSSID(), lastWifiInfo.getRssi(), false);
                lastWifiInfo = null;
            } else if (isNetworkWifi && isConnected) {

                // This is stored before reporting because reportWifiConnection reads lastWifiInfo
                // for the router channel.
                lastWifiInfo = wifiInfo;
                reportWifiConnection(applicationContext, stripQuotes(wifiInfo.getSSID()), wifiInfo.getBSSID(), wifiInfo.getRssi(), true);
            }
        }
    }

    private static void reportWifiConnection(Context context, String ssid, String bssid, int rssi, boolean isConnected) {
        Tracker tracker = Tracker.getInstance(context);
        tracker.updateRouterChannelData(lastWifiInfo);
        AccessPointTable.getInstance();
        // The start time is the wall clock at report time.
        long timeStart = System.currentTimeMillis();
        AccessPointTable.buildJson(context, ssid, bssid, rssi, timeStart, isConnected, DeviceNetworkUtils.getGatewayIp(context), Consts.Source.onChange);
    }

    /**
     * Removes one leading and one trailing double quote, e.g. "\"Home\"" becomes "Home". Android
     * returns quoted SSIDs for UTF-8 names.
     */
    private static String stripQuotes(String ssid) {
        return ssid.replaceAll("^\"|\"$", "");
    }
}
