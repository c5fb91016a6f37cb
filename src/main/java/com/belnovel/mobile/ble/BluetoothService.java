/*
 * Runs background Bluetooth scanning for the set of peripherals carried by start intents, and
 * reads each peripheral it finds. onStartCommand hands the intent to handleIntentPeripherals,
 * which replaces the shared peripherals set and then either restarts the scan or stops it. Each
 * scan result goes to processScanResult, which starts at most one reading controller per
 * peripheral ID and keeps it in bluetoothControllers until BLUETOOTH_LISTENER reports success or
 * failure and removes it. Scan and read events are forwarded to a PassiveBluetoothProxy, and
 * adapter on/off broadcasts stop or restart the scan. onDestroy cancels every controller and
 * unregisters the receiver that onCreate registered.
 */
package com.belnovel.mobile.ble;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.belnovel.common.IntentHelper;
import com.belnovel.common.Log;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.record.Record;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The background service for handling devices in a passive state
 */

public class BluetoothService extends Service {
    private static final Log log = new Log(true);
    private RxBlePeripheralScanner bluetoothScanner;
    /**
     * Peripherals the current scan looks for. Each start intent replaces the whole set, and the
     * set is reused when Bluetooth comes back on or when the task is removed.
     */
    private final HashSet<BluetoothPeripheral> peripherals = new HashSet<>();
    private PassiveBluetoothProxy proxy;
    private Subscription scanningSubscription;
    /**
     * Reading controllers that are running, keyed by peripheral ID. An entry exists from the
     * moment a scan result starts a read until BLUETOOTH_LISTENER removes it, so repeat results
     * for that peripheral are ignored in the meantime. The check-then-put and the cleanup sweep
     * both lock on this map.
     */
    private final Map<Integer, BluetoothController> bluetoothControllers = new ConcurrentHashMap<>();
    /**
     * Set once the scan subscription starts; stopScan does nothing while this is false.
     */
    private boolean scanning = false;

    @Override
    public void onCreate() {
        BelnovelMobile.getInstance().initialize(getApplicationContext());
        bluetoothScanner = BluetoothManager.getInstance(this).getPeripheralScanner();
        proxy = new PassiveBluetoothProxy(getApplicationContext());
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with unregisterReceiver in cleanup, which onDestroy calls.
        registerReceiver(bluetoothBroadcastReceiver, filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, and returning null refuses every
        // bind.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        log.d("BluetoothService onStartCommand");

        // The system may restart the service with a null intent
        if(intent != null) {
            handleIntentPeripherals(intent);
            if(intent.hasExtra("serviceNotification")) {
                // When the intent carries a notification, the service is promoted to the
                // foreground with it. If the id extra is missing, -1 is used.
                startForeground(intent.getIntExtra("serviceNotificationId", -1),
                                (Notification) intent.getParcelableExtra(("serviceNotification")));
            }
        } else {
            log.w("BluetoothService was passed a null intent... ignoring...");
        }


        // START_STICKY asks the system to recreate the service after it is killed, and on that
        // restart onStartCommand can receive the null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        log.d("BelnovelBluetoothService onDestroy()");
        cleanup();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the app's task is removed, an alarm restarts this service one second later. The
        // current peripherals go in the same extra that handleIntentPeripherals reads, so
        // background scanning resumes for the same set.
        Intent restartServiceIntent = new Intent(this, BluetoothService.class);
        restartServiceIntent.putExtra("peripherals", peripherals);
        PendingIntent restartServicePendingIntent = PendingIntent.getService(this, 0, restartServiceIntent, 0);
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmService.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, restartServicePendingIntent);
    }

    /**
     * Called from onStartCommand with the intent the service was started with
	 * @param intent the intent carrying the peripherals to scan for
     */
    public void handleIntentPeripherals(Intent intent) {
        // A null or empty set clears peripherals and stops the scan. Otherwise the new set
        // replaces the old one and the scan restarts with it.
        HashSet<BluetoothPeripheral> bluetoothPeripherals = IntentHelper.parseSerializable(intent, "peripherals", peripherals.getClass());
        peripherals.clear();
        if(bluetoothPeripherals != null && !bluetoothPeripherals.isEmpty()) {
            peripherals.addAll(bluetoothPeripherals);
            log.d("Starting scan...");
            startScanning();
        } else {
            log.d("Peripherals are either null or empty. Stopping scan...");
            stopScan();
        }
    }

    /**
     * Starts rx-ble scan - Scans a particular set of peripherals.
     */
    public void startScanning() {
        // Stop any scans that may already be running
        stopScan();
        // Without permission no scan starts, and the proxy gets an InvalidPermissions failure with
        // a null peripheral because the failure is not tied to one device.
        if(checkBluetoothPermissions()) {

            try {
                // Start the background bluetooth scan
                scanningSubscription =
                        bluetoothScanner.scanInBackground(peripherals)
                                        .observeOn(Schedulers.computation())
                                        .doOnSubscribe(new Action0() {
                                            @Override
                                            public void call() {
                                                // Marks the scan as running so that a later stopScan
                                                // will unsubscribe it.
                                                scanning = true;
                                                proxy.notifyStartScan(peripherals);
                                                log.d("Scanning for peripherals!");
                                            }
                                        })
                                        .doOnUnsubscribe(new Action0() {
                                            @Override
                                            public void call() {
                                                // Runs on every unsubscribe, including the one
                                                // stopScan performs, so the proxy learns when the
                                                // scan ends.
                                                proxy.notifyStopScan();
                                            }
                                        })
                                        .subscribe(new Action1<PeripheralScanResult>() {
                                            @Override
                                            public void call(PeripheralScanResult peripheralScanResult) {
                                                processScanResult(peripheralScanResult);
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                log.e(throwable.getMessage());
                                            }
                                        });

            } catch (Exception exception) {
                log.e(exception);
            }
        } else {
            log.d("Bluetooth Permissions required!");
            proxy.notifyReadFail(null, BluetoothPeripheralController.BluetoothError.InvalidPermissions);
        }
    }

    /**
     * Stops an already running scan
     */
    public void stopScan() {
        // Returns early without permissions, which matches startScanning: in that case it never
        // subscribes.
        if(!checkBluetoothPermissions()) {
            return;
        }
        if(scanning) {
            log.d("Stopping BLE Scan");
            if(scanningSubscription != null) {
                if(!scanningSubscription.isUnsubscribed()) {
                    scanningSubscription.unsubscribe();
                }
                scanningSubscription = null;
            }
        }
    }

    /**
     * Starts a reading controller for the scanned peripheral unless one is already running for it.
     *
     * @param peripheralScanResult the result of the background scan
     */
    private void processScanResult(PeripheralScanResult peripheralScanResult) {
        log.d("Processing scan result");
        log.d("Found peripheral " + peripheralScanResult.getPeripheral().getPeripheralID() + " from bluetooth scan result");

        // A reading controller is built for every result. It is registered and started only when
        // no controller is already running for this peripheral ID; otherwise it is dropped.
        BluetoothController controller = BluetoothControllerFactory.makeReadingController(peripheralScanResult.getPeripheral());

        // The lock makes the containsKey check and the put a single step, so two results for the
        // same peripheral arriving together start only one read.
        synchronized (bluetoothControllers) {
            if(!bluetoothControllers.containsKey(peripheralScanResult.getPeripheral().getPeripheralID())) {
                log.d("Created bluetooth Controller for " + peripheralScanResult.getDevice().getMacAddress());
                bluetoothControllers.put(peripheralScanResult.getPeripheral().getPeripheralID(), controller);
                controller.setBluetoothControllerListener(BLUETOOTH_LISTENER);
                controller.performOperationForScanResult(peripheralScanResult);
            }
        }
    }

    /**
     * Removes a controller from the bluetooth controllers mapping
     * @param controller the controller to be removed
     */
    private void removePeripheralController(BluetoothController controller) {
        // Removes by the controller's own peripheral ID, which lets the next scan result for that
        // peripheral start a new read.
        bluetoothControllers.remove(controller.getBluetoothPeripheral().getPeripheralID());
    }

    @TargetApi(23)
    private boolean checkBluetoothPermissions() {
        // From API 23 all three permissions must be granted at runtime, including coarse location,
        // which BLE scanning requires. Earlier versions grant them at install time, so true is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    private void cleanup() {
        // The scan is stopped first. Then every running read is cancelled and the map is emptied
        // while holding the same lock that processScanResult uses.
        stopScan();
        synchronized (bluetoothControllers) {
            for(BluetoothController controller : bluetoothControllers.values()) {
                controller.cancelOperation();
            }
            bluetoothControllers.clear();
        }
        // Undoes the registration made in onCreate.
        unregisterReceiver(bluetoothBroadcastReceiver);
    }

    // Broadcast receiver for Bluetooth events
    private final BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only the final OFF and ON states act, and the turning-on and turning-off
                // transitions are ignored. On ON the scan restarts with the peripherals kept from
                // the last start intent.
                if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    // Stop scans if Bluetooth is being turned off
                    stopScan();
                } else if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    startScanning();
                }
            }
        }
    };

    private BluetoothControllerListener BLUETOOTH_LISTENER = new BluetoothControllerListener() {

        @Override
        public void onPeripheralFound(BluetoothController controller, BluetoothDevice peripheral) {
            log.i("Peripheral " + controller.bluetoothPeripheral.getPeripheralID() + " is ready to read in the background");
            // The proxy is told that the found peripheral is about to be read in the background.
            proxy.notifyReadyToRead(controller.bluetoothPeripheral);
        }

        @Override
        public void onSuccess(BluetoothController controller, @Nullable List<Record> records) {
            // --- Received reading result from Bluetooth Peripheral ---
            log.d("Received records from Peripheral " + controller.bluetoothPeripheral.getPeripheralID());
            // Background reads submit records straight to the session with no listener approval,
            // unlike BluetoothPeripheralController. The proxy is then notified and the
            // peripheral's slot in the map is freed.
            Session.getInstance().submitRecords(records);
            proxy.notifyReadSuccess(records, controller.bluetoothPeripheral);
            removePeripheralController(controller);
        }

        @Override
        public void onFail(BluetoothController controller, BluetoothPeripheralController.BluetoothError error) {
            log.d("Reading failed for peripheral " + controller.bluetoothPeripheral.getPeripheralID() + ": " + error.getMessage());
            // Failure also frees the slot, so the next scan result for this peripheral tries the
            // read again.
            proxy.notifyReadFail(controller.bluetoothPeripheral, error);
            removePeripheralController(controller);
        }

    };

}
