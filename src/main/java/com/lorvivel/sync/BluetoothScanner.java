/*
 * Runs one shared Bluetooth LE scan session at a time, records each newly seen device once in the
 * detected-devices table, and reports the outcome through a SystemMonitor. startScan checks its
 * preconditions under scanLock, registers the caller's ScanCallback, starts the adapter scan, and
 * posts a runnable on a new HandlerThread that ends the scan after 8000 ms. That runnable resets
 * state to 0, closes the monitor with COMPLETE, notifies and clears the queued callbacks, and
 * quits the thread. ensureMonitor creates the monitor lazily, and finishWithInfo or reportError
 * set it to null, so each monitor reports at most one outcome; monitorLock guards it.
 */
package com.lorvivel.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * startLeScan, stopLeScan and LeScanCallback need API level 18.
 */
@RequiresApi(api = 18)
public final class BluetoothScanner {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static BluetoothScanner instance;
    /**
     * The listener given to startLeScan; stopScan unregisters this same object, so it is replaced
     * only when a new scan is about to start.
     */
    private BluetoothAdapter.LeScanCallback callback;
    /**
     * 0 means idle and 1 means a scan is running; it is set to 1 only after the scan starts and
     * the stop timer is posted, and the stop runnable sets it back to 0.
     */
    int                           state;
    private Handler               handler;
    /**
     * Guards every read and write of monitor.
     */
    final Object                  monitorLock;
    /**
     * Serialises startScan so two callers cannot both pass the idle check and start two scans.
     */
    private final Object scanLock;
    /**
     * Every caller since the last scan finished; each is notified once when the scan ends, and the
     * list is cleared whether the scan finishes or never starts.
     */
    ArrayList<ScanCallback>       callbacks;
    /**
     * A new thread for each started scan, used only to run the delayed stop, and quit afterwards.
     */
    HandlerThread                 handlerThread;
    /**
     * Devices already stored during the current scan, matched by address; cleared when a scan
     * starts.
     */
    ArrayList<BluetoothDevice>    foundDevices;
    SystemMonitor                 monitor;
    /**
     * Re-read from the package manager on every startScan call that is not joining a running scan.
     */
    private boolean               bleSupported;
    private BluetoothAdapter      adapter;
    BluetoothDevicesTableHandler  devicesTableHandler;

    private BluetoothScanner() {
        this.foundDevices = new ArrayList<>();
        this.monitorLock = new Object();
        this.scanLock = new Object();
        this.state = 0;
        this.bleSupported = false;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.devicesTableHandler = BluetoothDevicesTableHandler.getInstance();
        this.callbacks = new ArrayList<>(2);
        // Ensures the first session has a monitor to report to.
        ensureMonitor();
    }

    public static synchronized BluetoothScanner getInstance() {
        BluetoothScanner bluetoothScanner;
        synchronized (BluetoothScanner.class) {
            if (instance == null) {
                instance = new BluetoothScanner();
            }
            bluetoothScanner = instance;
        }
        return bluetoothScanner;
    }

    /**
     * Returns true if a scan is running after the call, either one already in progress or one just
     * started. Returns false if a precondition fails or startLeScan fails; the monitor then gets
     * the reason and the callback list is cleared, so the caller's callback never gets
     * onScanFinished. force skips only the interval check, not the Bluetooth or login checks.
     */
    public final boolean startScan(final Context context, boolean force, ScanCallback scanCallback) {
        synchronized (this.scanLock) {
            // The callback is added before the running check, so a caller who joins a running scan
            // is notified when that scan ends.
            this.callbacks.add(scanCallback);
            // Replaces the monitor if the previous session already closed it.
            ensureMonitor();
            // Joining a running scan skips every precondition check.
            if (this.state == 1) {
                return true;
            }
            // The checks run in this order: BLE feature, access token, adapter present, adapter
            // enabled, idle state, interval. The first one that fails decides which Info is
            // reported.
            this.bleSupported = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
            boolean shouldScan;
            if (!this.bleSupported) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Ble not supported");
                finishWithInfo(context, SystemMonitor.Info.NO_BT);
                shouldScan = false;
            } else if (TextUtils.isEmpty(LorvivelPreferences.getInstance(context).getAccessToken())) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "User logged out");
                finishWithInfo(context, SystemMonitor.Info.NOT_LOGGED_IN);
                shouldScan = false;
            } else if (this.adapter == null) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Bluetooth is not supported on this hardware platform");
                finishWithInfo(context, SystemMonitor.Info.NO_BT);
                shouldScan = false;
            } else if (!this.adapter.isEnabled()) {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Bluetooth is currently disabled");
                finishWithInfo(context, SystemMonitor.Info.BT_DISABLED);
                shouldScan = false;
            } else if (this.state != 0) {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Already scanning");
                SystemMonitor.ActionType actionType = SystemMonitor.ActionType.BLUETOOTH;
                SystemMonitor.Info inProcess = SystemMonitor.Info.IN_PROCESS;
                synchronized (this.monitorLock) {
                    if (this.monitor != null) {
                        this.monitor.addExtInfo(context, actionType, inProcess);
                    }
                }
                shouldScan = false;
            } else if (DataCollectionUtils.isSyncDue(context, "KEY_LAST_BT_SCAN", 900000L) || force) {
                shouldScan = true;
            } else {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Delay between scans");
                finishWithInfo(context, SystemMonitor.Info.DC_INTERVAL);
                shouldScan = false;
            }
            if (shouldScan) {
                // For each advertisement, the address is compared case-insensitively against
                // foundDevices, so a device is inserted at most once per scan. The row stores the
                // current time, RSSI and default time zone ID. A SecurityException on insert is
                // logged, and the device is still added to foundDevices, so it is not retried in
                // this scan.
                this.callback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                        Iterator<BluetoothDevice> it = BluetoothScanner.this.foundDevices.iterator();
                        boolean known;
                        while (true) {
                            if (it.hasNext()) {
                                if (it.next().getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                                    known = true;
                                    break;
                                }
                            } else {
                                known = false;
                                break;
                            }
                        }
                        if (!known) {
                            long currentTimeMillis = System.currentTimeMillis();
                            try {
                                ContentValues values = BluetoothDevicesTableHandler.buildContentValues(context.getApplicationContext(), currentTimeMillis, rssi, bluetoothDevice, TimeZone.getDefault().getID());
                                DatabaseHelper.getInstance(context).insert("bluetooth_detected_devices", values);
                            } catch (SecurityException e) {
                                Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.DATABASE, "BluetoothDetectedDevicesTableHandler", "insert()", e);
                            }
                            BluetoothScanner.this.foundDevices.add(bluetoothDevice);
                        }
                    }
                };
                // Runs 8000 ms after the start, on the handler thread.
                final Runnable stopScanRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        // Even if stopping fails, the rest of the cleanup still runs, so waiting
                        // callers are still released.
                        try {
                            BluetoothScanner.this.stopScan(context);
                        } catch (SecurityException e) {
                            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "stopScanRunnable", e);
                            e.printStackTrace();
                            // This closes the monitor, so the COMPLETE finish below does nothing
                            // after an error.
                            BluetoothScanner.this.reportError(context, e.getMessage(), SystemMonitor.Info.COMPLETE);
                        }
                        // state returns to 0 before callbacks run, so a later startScan no longer
                        // counts as joining this scan.
                        BluetoothScanner.this.state = 0;
                        BluetoothScanner.this.finishWithInfo(context, SystemMonitor.Info.COMPLETE);
                        if (!(BluetoothScanner.this.callbacks == null || BluetoothScanner.this.callbacks.isEmpty())) {
                            int i = 0;
                            // Null entries are skipped; every other callback gets exactly one
                            // onScanFinished before the list is cleared.
                            while (i < BluetoothScanner.this.callbacks.size()) {
                                ScanCallback scanCallback = BluetoothScanner.this.callbacks.get(i);
                                if (scanCallback != null) {
                                    scanCallback.onScanFinished();
                                }
                                i++;
                            }
                            BluetoothScanner.this.callbacks.clear();
                        }
                        // The thread exists only for this delayed run, so it is ended here;
                        // quitSafely lets any already-due messages finish first.
                        if (BluetoothScanner.this.handlerThread != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                BluetoothScanner.this.handlerThread.quitSafely();
                            } else {
                                BluetoothScanner.this.handlerThread.quit();
                            }
                        }
                    }
                };
                BluetoothAdapter.LeScanCallback leScanCallback = this.callback;
                // Clearing here makes every scan record devices again, even ones stored in an
                // earlier scan.
                this.foundDevices.clear();
                boolean started;
                // 12 is BluetoothAdapter.STATE_ON. Stopping first keeps the same callback from
                // being registered twice.
                if (this.adapter != null && this.adapter.getState() == 12) {
                    this.adapter.stopLeScan(leScanCallback);
                    started = this.adapter.startLeScan(leScanCallback);
                } else {
                    started = false;
                }
                if (started) {
                    Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "scan()", "Started successfully");
                    this.handlerThread = new HandlerThread("BluetoothScannerHandlerThread");
                    this.handlerThread.start();
                    Looper looper = this.handlerThread.getLooper();
                    // getLooper returns null if the thread is no longer alive; the main looper is
                    // then used so the stop still runs.
                    if (looper == null) {
                        looper = context.getMainLooper();
                    }
                    this.handler = new Handler(looper);
                    this.handler.postDelayed(stopScanRunnable, 8000);
                    this.state = 1;
                    // This timestamp is what the 15-minute interval check compares against.
                    LorvivelPreferences.getInstance(context).setLongValue("KEY_LAST_BT_SCAN", System.currentTimeMillis());
                    return true;
                } else {
                    // A failed startLeScan is reported as BT_DISABLED.
                    finishWithInfo(context, SystemMonitor.Info.BT_DISABLED);
                    this.callbacks.clear();
                    return false;
                }
            } else {
                this.callbacks.clear();
                return false;
            }
        }
    }

    /**
     * Does nothing unless the adapter is on. An IllegalStateException is reported with COMPLETE
     * and closes the monitor. A SecurityException reaches the caller, and the stop runnable
     * catches it.
     */
    public final void stopScan(Context context) {
        if (this.adapter != null && this.adapter.getState() == 12) {
            try {
                this.adapter.stopLeScan(this.callback);
            } catch (IllegalStateException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "stopScanRunnable", e);
                reportError(context, e.getMessage(), SystemMonitor.Info.COMPLETE);
            }
        }
    }

    /**
     * Creates a monitor tagged as Bluetooth data collection only when none is open.
     */
    private void ensureMonitor() {
        synchronized (this.monitorLock) {
            if (this.monitor == null) {
                this.monitor = new SystemMonitor();
                this.monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.BLUETOOTH);
            }
        }
    }

    /**
     * Closes the current monitor with a single Info and drops it; does nothing if it is already
     * closed.
     */
    private void finishWithInfo(Context context, SystemMonitor.Info info) {
        synchronized (this.monitorLock) {
            if (this.monitor == null) {
                return;
            }
            this.monitor.failWithInfo(context, new SystemMonitor.Info[]{info});
            this.monitor = null;
        }
    }

    final void reportError(Context context, String message, SystemMonitor.Info info) {
        synchronized (this.monitorLock) {
            if (this.monitor == null) {
                return;
            }
            // Fails the monitor with the message, code -1 and the given Info, then drops it; does
            // nothing if it is already closed.
            this.monitor.fail(context, message, -1, info);
            this.monitor = null;
        }
    }
}
