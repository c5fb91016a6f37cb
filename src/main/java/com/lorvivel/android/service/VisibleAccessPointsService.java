package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.AccessPointTable;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.Tracker;

import java.util.List;

/**
 * Runs one Wi-Fi scan per start and records the visible access points. It stops itself after
 * results arrive, after a failed scan request, without location permission, or after 10 seconds.
 */
public class VisibleAccessPointsService extends BaseService {
  private Handler stopHandler;
  private Logger logger2;
  private Runnable stopServiceRunnable;
  private WifiManager wifiManager;
  private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, getClass()
          .getSimpleName(), "onReceive()", null);
      // Any other action records nothing and still stops the service.
      if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {

        // check that we have permission to get location
        if (!StateAlertManager.getInstance().handleLocationRequest(VisibleAccessPointsService.this)) {
          Logger.log(getApplicationContext(), Logger.Level.WARNING,
              Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartCommand()",
              "Location permission is not granted by the user");
          stopSelf();
          return;
        }

        // get the scan results:
        List<ScanResult> scanResults = wifiManager.getScanResults();

        Tracker.getInstance(context.getApplicationContext()).updateVisibleAccessPointsChannelData(scanResults);

        // One timestamp is taken before the loop, so every access point from this scan is recorded
        // with the same time.
        long currentTimeMillis = System.currentTimeMillis();
        int i = 0;
        for (; i < scanResults.size(); i++) {
        	  AccessPointTable.getInstance().recordScanResult(
        			  getApplicationContext(),
        			  scanResults.get(i), 
        			  currentTimeMillis,
        			  "",
        			  "", 
        			  DeviceNetworkUtils.getGatewayIp(context), 
        			  Consts.Source.continuous);
        }
      }
      // Stopping after the first results broadcast means each start records at most one scan.
      stopSelf();
    }
  };

  public void onCreate() {
    logger2 = Logger.getInstance(this);
    stopHandler = new Handler();
    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    super.onCreate();
    registerReceiver(scanResultsReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"), null, handler);
    stopServiceRunnable = new Runnable() {
      public final void run() {
        stopSelf();
      }
    };
  }

  public void onDestroy() {
    super.onDestroy();
    try {
      // unregisterReceiver throws if the receiver is not registered; that exception is ignored so
      // destruction completes.
      unregisterReceiver(scanResultsReceiver);
      return;
    } catch (Exception e) {
    }
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // check that we have permission to get location
    if (!StateAlertManager.getInstance().handleLocationRequest(VisibleAccessPointsService.this)) {
      Logger.log(getApplicationContext(), Logger.Level.WARNING,
          Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartCommand()",
          "Location permission is not granted by the user");
      stopSelf();
      return START_NOT_STICKY;
    }

    try {
      boolean startScanSuccess = wifiManager.startScan();
      if (startScanSuccess) {
        // If no results arrive within 10,000 ms (10 s), this runnable stops the service.
        stopHandler.postDelayed(stopServiceRunnable, 10000L);
        // The last scan time is stored only when startScan() accepted the request.
        LorvivelPreferences.getInstance(this).setLongValue("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
      } else {
        Logger.log(getApplicationContext(),
            Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(),
            "onStartCommand()", "WIFIManager.startScan(): " + startScanSuccess);
        stopSelf();
        return START_NOT_STICKY;
      }
    } catch (Exception e) {
      e.printStackTrace();
      stopSelf();
      Logger.logException(getApplicationContext(), Logger.Level.ERROR,
          Logger.Category.SERVICE, getClass().getSimpleName(), "onStartCommand()", e);
    }
    // Every path returns START_NOT_STICKY, so the system does not restart the service after
    // killing it.
    return START_NOT_STICKY;
  }
}
