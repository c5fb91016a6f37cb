/*
 * Singleton that runs a Wi-Fi scan and stores its results. startScan registers scanReceiver and
 * asks WifiManager to scan; when the results broadcast arrives the receiver checks location
 * permission, reads the results, unregisters itself, works out the connected BSSID and SSID,
 * records every result through AccessPointTable with the scan time and gateway IP, and then sends
 * the PendingIntent handed to startScan. The scanning flag, pendingIntent, lastScanTime and bssid
 * are shared between the two sides.
 */
package com.lorvivel.sync;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;

import java.util.List;

public final class WifiScanner {
    /**
     * Wall-clock time of the latest results broadcast, set even when the permission check then
     * fails; 0 before any.
     */
    long lastScanTime = 0;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;
    String bssid;
    List<ScanResult> scanResults;
    /**
     * Set true only after WifiManager accepts a scan request, and back to false once results have
     * been read.
     */
    Boolean scanning = false;
    PendingIntent pendingIntent;
    private static WifiScanner instance;
    Context context;

    private WifiScanner(Context context) {
        // Keeping the application context avoids holding on to whatever context the first caller
        // passed.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static WifiScanner getInstance(Context context) {
        if (instance == null) {
            instance = new WifiScanner(context);
        }
        return instance;
    }

    /**
     * Scans only when Wi-Fi is on or, from API 18, scan-always mode is available. The receiver is
     * registered before the request so the broadcast cannot be missed; pendingIntent is stored
     * only if startScan returns true and is sent after the results are recorded.
     */
    public void startScan(PendingIntent pendingIntent) {
        synchronized (scanning) {
            if (wifiManager.isWifiEnabled() ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                            && wifiManager.isScanAlwaysAvailable())) {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "WifiScanner", "startScan()", null);

                context.registerReceiver(scanReceiver, scanFilter);
                boolean result = wifiManager.startScan();
                if (result) {
                    scanning = true;
                    this.pendingIntent = pendingIntent;
                }
            }
        }
    }

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                synchronized (scanning) {
                    lastScanTime = System.currentTimeMillis();
                    boolean result = StateAlertManager.getInstance().handleLocationRequest(WifiScanner.this.context);
                    // Returning here, or at the two returns below, leaves the receiver registered,
                    // scanning unchanged and the pending intent unsent.
                    if (!result) {
                        Logger.log(WifiScanner.this.context, Logger.Level.WARNING, Logger.Category.RECEIVER, Logger.Type.SCAN, "WifiScanner", "onReceive()", "No location permissions, can't get scan results");
                        return;
                    }

                    try {
                        scanResults = wifiManager.getScanResults();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (scanResults == null) {
                        return;
                    }
                    Logger.log(WifiScanner.this.context, Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.SCAN, "WifiScanner", "onReceive()", "VisibleAccessPoints scan result received " + scanResults.size());
                    // Unregistering happens only once non-null results are in hand.
                    WifiScanner.this.context.unregisterReceiver(scanReceiver);
                    scanning = false;

                    String connectedOrConnectingNetworkName = "";
                    NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Connected-network data is filled only when Wi-Fi is connected or connecting;
                    // otherwise bssid is null and the network name stays "" for every recorded
                    // result.
                    if (info != null && info.isConnectedOrConnecting() && (wifiManager.getConnectionInfo() != null)) {
                        WifiInfo connectedNetwork = wifiManager.getConnectionInfo();
                        bssid = connectedNetwork.getBSSID();
                        connectedOrConnectingNetworkName = connectedNetwork.getSSID();
                        Tracker.getInstance(context).updateRouterChannelData(connectedNetwork);
                    } else {
                        bssid = null;
                    }

                    // Computed once per batch and shared by every recorded result.
                    String gatewayIp = DeviceNetworkUtils.getGatewayIp(WifiScanner.this.context);
                    for (ScanResult sr : scanResults) {
                        AccessPointTable.getInstance().recordScanResult(WifiScanner.this.context, sr, lastScanTime, bssid, connectedOrConnectingNetworkName, gatewayIp, Consts.Source.continuous);
                    }

                    // pendingIntent is not cleared after sending; a cancelled intent is only
                    // logged.
                    if (pendingIntent != null) {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    private IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
}
