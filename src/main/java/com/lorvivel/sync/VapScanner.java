/*
 * Runs Wi-Fi access-point scans and records their results. scan queues the caller's callback, asks
 * shouldScan whether a new scan may start, registers the results receiver and posts a 10-second
 * timeout on a new HandlerThread. The receiver on delivery, or the timeout, calls stopScan, which
 * unregisters the receiver, runs and clears the callbacks and quits the thread. The receiver
 * passes results to the Tracker and AccessPointTable and saves a compact snapshot in preferences,
 * which hasRecentScanForBssid and sendLastScanDataToRatatouille read later. A SystemMonitor
 * guarded by monitorLock records how an attempt ended.
 */
package com.lorvivel.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;
import com.lorvivel.ratatouille.channels.RouterChannelData;
import com.lorvivel.ratatouille.channels.VisibleAccessPointsChannelData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that runs at most one Wi-Fi scan at a time. Callers queue callbacks, and the latest
 * results are saved in "com.lorvivel.vap_prefs" for later reuse.
 */
final public class VapScanner {

  /**
   * Guards monitor, which the receiver, shouldScan, ensureMonitor and finishMonitor all touch;
   * scanLock does not cover it.
   */
  final Object monitorLock = new Object();
  /**
   * Null once an attempt has been reported as succeeded or failed; ensureMonitor creates a fresh
   * one at the start of every scan call.
   */
  SystemMonitor monitor;

  private static final int STATE_NONE = 0;
  private static final int STATE_SCANNING = 1;

  /**
   * 600000 ms is 10 minutes; hasRecentScanForBssid compares the saved snapshot's age against it.
   */
  private static final int MAX_SCAN_RESULT_AGE = 600000; // A forced scan on the same router is rejected while the last scan is younger than this.

  /**
   * Only scan sets STATE_SCANNING; stopScan resets it to STATE_NONE every time it runs.
   */
  private int scanState = STATE_NONE;

  /**
   * Replaced on every started scan; the thread carries only the timeout message.
   */
  private Handler handler;
  private HandlerThread handlerThread;

  /**
   * Serializes scan calls; stopScan and the receiver do not take this lock.
   */
  private final Object scanLock = new Object();

  /**
   * Every scan call appends its callback here. stopScan runs them all once and clears the list;
   * a scan that does not start clears it without calling them.
   */
  private ArrayList<ScanCallback> pendingCallbacks = new ArrayList<>();

  /**
   * Registered only while a scan is running. Every delivery ends with stopScan, so the queued
   * callbacks run even when there are no results.
   */
  private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final Context appContext = context.getApplicationContext();

      // Any other action goes straight to stopScan, which still ends the scan and runs the
      // callbacks.
      if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        // Permission is checked again at delivery; a missing manager or a denied permission both
        // take the else branch, which logs an error.
        boolean granted = isPermissionGranted(context);
        if (wifiManager != null && granted) {

          try {
            List<ScanResult> results = wifiManager.getScanResults();
            // With no results nothing is stored and the monitor is left open, but stopScan still
            // runs below.
            if (results != null && results.size() > 0) {

              // The Tracker receives the raw list before anything is recorded locally.
              Tracker.getInstance(context.getApplicationContext()).updateVisibleAccessPointsChannelData(results);

              // With no connection info the router fields stay empty strings; getBSSID may itself
              // return null, which is only normalized before the snapshot is built.
              WifiInfo conn = wifiManager.getConnectionInfo();

              String currentRouterBSSID = "";
              String currentRouterSSID = "";

              if (conn != null) {
                currentRouterBSSID = conn.getBSSID();
                currentRouterSSID = conn.getSSID();
              }

              // On this platform and target, a Wi-Fi network remembered in the saved phone state
              // that differs from the current one is reported once to the Tracker and
              // AccessPointTable, then cleared.
              if (DeviceNetworkUtils.isOreoAndTargetO(appContext)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
                String jsonString = sp.getString("state_monitor_string", "");

                PhoneState phoneState = null;
                if (!TextUtils.isEmpty(jsonString)) {
                  phoneState = PhoneState.fromJson(jsonString);
                }

                if (phoneState != null) {
                  final String disconnectedRouterBSSID = phoneState.lastKnownWifiBssid;
                  final String disconnectedRouterSSID = phoneState.lastKnownWifiSsid;
                  final int disconnectedRouterRSSI = phoneState.lastKnownWifiRssi;

                  // Both BSSID and SSID must differ. Example: stored "A" with BSSID x against
                  // current "B" with BSSID y is reported; stored "A"/x against current "A"/y is
                  // not.
                  if (((!TextUtils.isEmpty(disconnectedRouterBSSID)) || (!TextUtils.isEmpty(disconnectedRouterSSID))) &&
                      ((!disconnectedRouterBSSID.equals(currentRouterBSSID)) && (!disconnectedRouterSSID.equals(currentRouterSSID)))) {
                    Tracker.getInstance(appContext).updateRouterChannelByAddress(disconnectedRouterBSSID,
                            disconnectedRouterSSID, disconnectedRouterRSSI);

                    AccessPointTable vapTable = AccessPointTable.getInstance();
                    // The regex strips one leading and one trailing double quote, so a quoted SSID
                    // such as \"Home\" is stored as Home.
                    vapTable.buildJson(appContext, disconnectedRouterSSID.replaceAll("^\"|\"$", ""),
                            disconnectedRouterBSSID, disconnectedRouterRSSI,
                            System.currentTimeMillis(), false, DeviceNetworkUtils.getGatewayIp(appContext),
                            Consts.Source.onChange);


                    // reset last disconnect info
                    phoneState.lastKnownWifiBssid = "";
                    phoneState.lastKnownWifiSsid = "";
                    phoneState.lastKnownWifiRssi = -1;
                    // The cleared fields make the check above fail next time, so each disconnected
                    // router is reported only once.
                    sp.edit().putString("state_monitor_string", phoneState.toJsonString()).apply();
                  }
                }
              }

              // All results of this delivery are recorded with this same timestamp.
              long currTimeMillis = System.currentTimeMillis();

              // Each result is recorded together with the connected router's BSSID and SSID, the
              // gateway IP and the continuous source.
              for (int i = 0, size = results.size(); i < size; i++) {
                AccessPointTable vapTable = AccessPointTable.getInstance();
                vapTable.recordScanResult(appContext, results.get(i), currTimeMillis, currentRouterBSSID, currentRouterSSID,
                                          DeviceNetworkUtils.getGatewayIp(context), Consts.Source.continuous);
              }

              if (results != null && results.size() > 0) {

                // Normalized because putting a null value into an org.json object drops the key,
                // and hasRecentScanForBssid reads current_bssid back.
                if (currentRouterBSSID == null)
                  currentRouterBSSID = "";

                // Snapshot layout: timestamp in ms, current_bssid, and last_scan_result as an
                // array of objects with bssid, ssid and level; the readers further down rely on
                // these keys.
                JSONObject obj = new JSONObject();
                try {
                  obj.put("timestamp", System.currentTimeMillis());
                  obj.put("current_bssid", currentRouterBSSID);

                  JSONArray scanResultJsonArray = new JSONArray();
                  for (ScanResult result : results) {
                    JSONObject scanResultJson = new JSONObject();
                    scanResultJson.put("bssid", result.BSSID);
                    scanResultJson.put("ssid", result.SSID);
                    scanResultJson.put("level", result.level);

                    scanResultJsonArray.put(scanResultJson);
                  }
                  obj.put("last_scan_result", scanResultJsonArray);
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                // Overwrites the previous snapshot, so only the latest non-empty scan is kept.
                SharedPreferences sp = appContext.getSharedPreferences("com.lorvivel.vap_prefs", Context.MODE_PRIVATE);
                sp.edit().putString("KEY_LAST_VAP_SCAN_RESULT", obj.toString()).apply();
              }

              // The field is nulled after succeed, so a later finishMonitor cannot report the same
              // attempt a second time.
              synchronized (monitorLock) {
                if (monitor != null) {
                  monitor.succeed(appContext, SystemMonitor.Info.COMPLETE);
                  monitor = null;
                }
              }
            }
          } catch (SecurityException e) {
            // A SecurityException from the Wi-Fi calls is only logged; stopScan below still runs.
            Logger.getInstance(appContext).logException(Logger.Level.ERROR, Logger.Category.RECEIVER,
                "VapScanner", "mWifiScanResultsReceiver.onReceiver()", e);
          }
        } else {
          Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "mWifiScanResultsReceiver:onReceive()",
              "wifi manager is null");
        }
      }
      stopScan(appContext);
    }
  };

  private static VapScanner instance;

  /**
   * Synchronized so concurrent first calls share one instance; the constructor opens the first
   * monitor.
   */
  public static synchronized VapScanner getInstance() {
    if (instance == null) {
      instance = new VapScanner();
    }
    return instance;
  }

  private VapScanner() {
    ensureMonitor();
  }

  /**
   * Returns true when the callback joins a running scan or a new scan started; returns false when
   * Wi-Fi is unavailable, shouldScan refuses, or startScan fails, and in every false case the
   * callback is never called.
   */
  public boolean scan(Context context, boolean shouldForceScan, ScanCallback actionWhenFinished) {
    synchronized (scanLock) {
      final Context appContext = context.getApplicationContext();

      // Built up front but posted only after a scan has actually started.
      final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
          stopScan(appContext);
        }
      };

      // Opens a new monitor if the previous attempt already finished it.
      ensureMonitor();
      final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

      if (wifiManager == null) {
        Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "scan()", "WiFi unavailable");
        finishMonitor(appContext, SystemMonitor.Info.WIFI_DISABLED);
        return false;
      }

      // Queued before the scanning check so a caller arriving mid-scan is called back when that
      // scan stops.
      this.pendingCallbacks.add(actionWhenFinished);

      if (scanState == STATE_SCANNING) {
        return true;
      }

      // Example: a regular call 5 minutes after the last start is refused by the 15-minute
      // interval; a forced call skips the interval but is refused if the saved snapshot is under
      // 10 minutes old and saw the same router.
      boolean doScan = shouldScan(appContext, shouldForceScan);

      if (!doScan) {
        // A forced request refused for any reason re-sends the saved snapshot instead of scanning.
        if (shouldForceScan) {
          sendLastScanDataToRatatouille(context);
        }

        pendingCallbacks.clear();
        return false;
      }
      // Registered before startScan so results that arrive right after the start are caught; it is
      // undone below if the start fails.
      appContext.registerReceiver(scanResultsReceiver, new IntentFilter(
              WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

      boolean permissionGranted = isPermissionGranted(appContext);
      // startScan returns false when the system does not begin a scan, which leads to the failure
      // path below.
      boolean started = permissionGranted && wifiManager.startScan();

      // Failure records NONE when permission was granted and NO_LOCATION_PERMISSION otherwise,
      // then undoes the registration and drops the queued callbacks.
      if (!started) {
        if (permissionGranted)
          finishMonitor(appContext, SystemMonitor.Info.NONE);
        else
          finishMonitor(appContext, SystemMonitor.Info.NO_LOCATION_PERMISSION);

        try {
          appContext.unregisterReceiver(scanResultsReceiver);
        } catch (IllegalArgumentException e) {
          Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.RECEIVER, "VapScanner", "scan()", e);
        }
        pendingCallbacks.clear();
        return started;
      }

      // Set only after a successful start. stopScan uses it to decide whether to unregister.
      scanState = STATE_SCANNING;

      // A new thread for each started scan, carrying only the timeout message.
      handlerThread = new HandlerThread("VapScannerHandlerThread");
      handlerThread.start();

      Looper looper = handlerThread.getLooper();
      // getLooper returns null only if the thread is not alive; the main looper then carries the
      // timeout.
      if (looper == null) {
        looper = context.getMainLooper();
      }
      handler = new Handler(looper);
      // Timeout is 1000 * 10 = 10000 ms. Quitting the thread in stopScan discards this message if
      // results arrive first.
      handler.postDelayed(stopScanRunnable, 1000 * 10);

      // Same key that shouldScan passes to isSyncDue, so the regular-scan interval counts from the
      // start of this scan, not from its results.
      LorvivelPreferences.getInstance(appContext).setLongValue("KEY_LAST_AP_SCAN", System.currentTimeMillis());

      return started;
    }
  }

  /**
   * When refusing, records the reason on the monitor: failures for NOT_LOGGED_IN and DC_INTERVAL,
   * extra IN_PROCESS info while scanning; a forced scan refused for a recent same-router snapshot
   * records nothing.
   */
  private boolean shouldScan(Context appContext, boolean shouldForceScan) {
    // An empty access token counts as logged out; this check comes first, so it also stops forced
    // scans.
    if (TextUtils.isEmpty(LorvivelPreferences.getInstance(appContext).getAccessToken())) {
      Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()",
          "User logged out");
      finishMonitor(appContext, SystemMonitor.Info.NOT_LOGGED_IN);
      return false;
    }

    if (scanState != STATE_SCANNING) {
      if (shouldForceScan) {
        if (hasRecentScanForBssid(appContext)) {
          Logger.log(appContext, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner",
              "shouldScan()", "force scan rejected - no change in router connection");
          return false;
        }
        Logger.log(appContext, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner",
            "shouldScan()", "force scan");
        return true;
      }

      // at least 15 minutes between regular scans
      if (!DataCollectionUtils.isSyncDue(appContext, "KEY_LAST_AP_SCAN", 900000L)) {
        Logger.log(appContext, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner",
            "shouldScan()", "Delay between scans");
        finishMonitor(appContext, SystemMonitor.Info.DC_INTERVAL);
        return false;
      }
      return true;
    }

    Logger.log(appContext, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()",
        "Already scanning");
    SystemMonitor.ActionType type = SystemMonitor.ActionType.WIFI;
    SystemMonitor.Info info = SystemMonitor.Info.IN_PROCESS;
    synchronized (monitorLock) {
      if (monitor != null) {
        monitor.addExtInfo(appContext, type, info);
      }
    }
    return false;
  }

  /**
   * Rebuilds visible-access-point data from the saved snapshot: each entry gets quotes stripped,
   * isRouter set when its BSSID equals the current router's, and the current time in seconds
   * rather than the scan time.
   */
  private void sendLastScanDataToRatatouille(Context context) {
    Context appContext = context.getApplicationContext();
    SharedPreferences sp = appContext.getSharedPreferences("com.lorvivel.vap_prefs", Context.MODE_PRIVATE);
    String lastScanResultJsonString = sp.getString("KEY_LAST_VAP_SCAN_RESULT", null);

    // With no snapshot or an empty string nothing is sent.
    if (TextUtils.isEmpty(lastScanResultJsonString)) {
      return;
    }

    try {
      JSONObject jsonObject = new JSONObject(lastScanResultJsonString);

      // A missing or non-array key throws JSONException, which the catch below logs.
      JSONArray jsonArray = jsonObject.getJSONArray("last_scan_result");
      if (jsonArray == null)
        return;

      ArrayList<RouterChannelData> gotAPs = null;
      int apCount = jsonArray.length();
      // An empty saved array sends nothing.
      if (apCount > 0) {
        gotAPs = new ArrayList<RouterChannelData>();
        String routerBSSID = DeviceNetworkUtils.getRouterBssid(appContext);
        // Converted to whole seconds by integer division: 125999 ms becomes 125.
        long currentTimeInSec = System.currentTimeMillis() / 1000;
        for (int i = 0; i < apCount; i++) {
          JSONObject apJsObject = jsonArray.getJSONObject(i);
          String bssid = DeviceNetworkUtils.stripQuotes(apJsObject.getString("bssid"));
          String ssid = DeviceNetworkUtils.stripQuotes(apJsObject.getString("ssid"));
          boolean isRouter = bssid != null && routerBSSID != null && bssid.equals(routerBSSID);

          gotAPs.add(new RouterChannelData(bssid, ssid, isRouter, apJsObject.getInt("level"), currentTimeInSec));
        }

        VisibleAccessPointsChannelData visData = new VisibleAccessPointsChannelData(gotAPs, System.currentTimeMillis() / 1000);
        Tracker tracker = Tracker.getInstance(appContext.getApplicationContext());
        // Without a Ratatouille instance on the Tracker the data is dropped and only an error is
        // logged.
        if (tracker.ratatouille != null) {
          tracker.ratatouille.updateChannelData(RatatouilleChannelName.VisibleAccessPoints, visData, null);
        } else {
          Logger.log(tracker.context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT,
              Logger.Type.RAT, "Tracker", "updateVisibleAccessPointsChannelData()",
              "Ratatouille instance is null, cannot perform action");
        }
      }
    } catch (JSONException e) {
      Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT,
          "VapScanner", "sendLastScanDataToRatatouille()", e);
    }
  }

  /**
   * Called by the receiver, by the timeout on the handler thread, or directly; a second call with
   * no scan in between skips unregistering and finds no callbacks.
   */
  public void stopScan(Context context) {
    Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "stopScan()", "State: " + scanState);
    Context appContext = context.getApplicationContext();

    // Unregistering only while scanning avoids an IllegalArgumentException for a receiver that was
    // never registered; any exception is still caught.
    if (scanState != STATE_NONE) {
      try {
        appContext.unregisterReceiver(scanResultsReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Reset even when no scan was started, so the next scan call is never treated as joining one.
    scanState = STATE_NONE;
    // Callbacks run on the thread that called stopScan, the main thread for a delivery or the
    // handler thread for a timeout; null entries are skipped.
    if (pendingCallbacks != null && !pendingCallbacks.isEmpty()) {
      for (int i = 0; i < pendingCallbacks.size(); i++) {
        ScanCallback callback = pendingCallbacks.get(i);
        if (null != callback) {
          callback.onScanFinished();
        }
      }
      pendingCallbacks.clear();
    }

    // The field is not cleared, so a later stopScan quits the same already-quit thread again,
    // which has no effect.
    if (handlerThread != null) {
      //since API 18
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        handlerThread.quitSafely();
      else
        handlerThread.quit();
    }
  }

  /**
   * True only when StateAlertManager.handleLocationRequest returns true; a false result is logged
   * as a warning.
   */
  boolean isPermissionGranted(Context context) {
    StateAlertManager saManger = StateAlertManager.getInstance();
    if (!saManger.handleLocationRequest(context)) {
      Logger.log(context, Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, this.getClass().getSimpleName(), "isPermissionGranted()",
          "Location permission is not granted by the user");
      return false;
    }

    return true;
  }

  /**
   * Creates a monitor only when none is open, so calls within one attempt share it.
   */
  private void ensureMonitor() {
    synchronized (monitorLock) {
      if (monitor == null) {
        monitor = new SystemMonitor();
        monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.WIFI);
      }
    }
  }

  /**
   * Reports the attempt as failed with a single info value and clears the field; a repeat call
   * before ensureMonitor does nothing.
   */
  private void finishMonitor(Context appContext, SystemMonitor.Info info) {
    synchronized (monitorLock) {
      if (monitor == null) {
        return;
      }

      monitor.failWithInfo(appContext, new SystemMonitor.Info[]{info});
      monitor = null;
    }
  }

  /**
   * True only when a current router exists, a saved snapshot exists, its current_bssid equals that
   * router's BSSID and it is under MAX_SCAN_RESULT_AGE old. Example: saved 4 minutes ago on the
   * same router gives true; 11 minutes ago, or on another router, gives false.
   */
  private static boolean hasRecentScanForBssid(Context context) {
    //check request time
    String currentBssid = DeviceNetworkUtils.getRouterBssid(context);
    if (!TextUtils.isEmpty(currentBssid)) {

      SharedPreferences sp = context.getSharedPreferences("com.lorvivel.vap_prefs", Context.MODE_PRIVATE);
      String lastScanResultJsonString = sp.getString("KEY_LAST_VAP_SCAN_RESULT", null);

      if (TextUtils.isEmpty(lastScanResultJsonString)) {
        return false;
      }

      try {
        JSONObject jsonObject = new JSONObject(lastScanResultJsonString);

        //check if have the same current_bssid && less than 10 min ago
        long lastScanTimestamp = jsonObject.optLong("timestamp", 0);

        // A snapshot saved with an empty current_bssid never matches, because an empty current
        // router already returned false above.
        String lastScanBssid = jsonObject.optString("current_bssid", "");
        if (lastScanBssid.equals(currentBssid)) {
          // A missing timestamp is read as 0, so the computed age is far above the limit and the
          // result is false.
          if (System.currentTimeMillis() - lastScanTimestamp < MAX_SCAN_RESULT_AGE) {
            return true;
          }
        }
      } catch (JSONException e) {
        Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "VapScanner",
            "shouldPerformScan()", e);
      }
    }
    return false;
  }
}
