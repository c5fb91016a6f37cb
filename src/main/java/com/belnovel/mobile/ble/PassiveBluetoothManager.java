/*
 * Keeps one process-wide manager that decides whether the background BluetoothService should scan
 * for the stored passive peripherals. Saving a non-empty set starts the service, and a null or
 * empty set stops it. While any foreground controller is registered the service is kept stopped,
 * and the last one to unregister starts it again. Every start and stop decision runs under the
 * lock of the controller set. Broadcasts from the service reach the listener through a shared
 * receiver, which is registered with LocalBroadcastManager when the singleton is created.
 */
package com.belnovel.mobile.ble;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.belnovel.mobile.NotificationParams;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.record.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PassiveBluetoothManager {

    static final String INTENT_KEY_PERIPHERALS = "peripherals";
    static final String INTENT_KEY_PERIPHERALS_TO_DELAY = "peripheralsToDelay";
    static final String INTENT_KEY_SERVICE_NOTIFICATION_ID = "serviceNotificationId";
    static final String INTENT_KEY_SERVICE_NOTIFICATION = "serviceNotification";

    /**
     * Static and shared, so setBluetoothListener always updates this one receiver; the private
     * constructor registers it once.
     */
    private static final PassiveBluetoothReceiver receiver = new PassiveBluetoothReceiver(null);
    /**
     * Also serves as the lock for every start, stop and registration; while it is non-empty,
     * foreground work owns Bluetooth and the background service is kept stopped.
     */
    private final Set<BluetoothPeripheralController> foregroundBluetoothControllers = new HashSet<>();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization runs once, so the constructor and the receiver registration happen once.
     */
    private static class BluetoothInstanceHolder {
        private static final PassiveBluetoothManager INSTANCE = new PassiveBluetoothManager();
    }

    public static PassiveBluetoothManager getInstance() {
        return BluetoothInstanceHolder.INSTANCE;
    }

    private PassiveBluetoothManager() {
        LocalBroadcastManager.getInstance(BelnovelMobile.getApplicationContext())
                .registerReceiver(receiver, PassiveBluetoothReceiver.getIntentFilter());
    }

    public void setBluetoothListener(BluetoothListener bluetoothListener) {
        receiver.setBackgroundBluetoothListener(bluetoothListener);
    }

    public Set<BluetoothPeripheral> getPassivePeripherals() {
        return BLESharedPrefsManager.getPassivePeripherals();
    }

    public void setPassivePeripherals(Set<BluetoothPeripheral> bluetoothPeripherals) {
        setPassivePeripherals(bluetoothPeripherals, null);
    }

    public void setPassivePeripherals(Set<BluetoothPeripheral> bluetoothPeripherals, NotificationParams notificationParams) {
        // The set is persisted before starting because startScanningInBackground reads it back
        // from shared prefs to fill the intent.
        BLESharedPrefsManager.setPassivePeripherals(bluetoothPeripherals);

        if (bluetoothPeripherals != null && bluetoothPeripherals.size() > 0) {
            startScanningInBackground(notificationParams);
        } else {
            stopScanningInBackground();
        }
    }

    /**
     * Does nothing while any foreground controller is registered; with notification params on
     * Android O or later it calls startForegroundService, and otherwise it calls plain
     * startService.
     */
    void startScanningInBackground(@Nullable NotificationParams notificationParams) {
        synchronized (foregroundBluetoothControllers) {
            if (0 == foregroundBluetoothControllers.size()) {
                Intent bluetoothServiceIntent = new Intent(BelnovelMobile.getApplicationContext(), BluetoothService.class);
                // The cast requires the set returned from shared prefs to be Serializable, or
                // putExtra cannot carry it.
                bluetoothServiceIntent.putExtra(INTENT_KEY_PERIPHERALS, (Serializable) BLESharedPrefsManager.getPassivePeripherals());
                if (notificationParams != null) {
                    bluetoothServiceIntent.putExtra(INTENT_KEY_SERVICE_NOTIFICATION_ID, notificationParams.getId());
                    bluetoothServiceIntent.putExtra(INTENT_KEY_SERVICE_NOTIFICATION, notificationParams.getNotification());
                }

                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && notificationParams != null) {
                    BelnovelMobile.getApplicationContext().startForegroundService(bluetoothServiceIntent);
                } else {
                    BelnovelMobile.getApplicationContext().startService(bluetoothServiceIntent);
                }
            }
        }
    }

    void stopScanningInBackground() {
        synchronized (foregroundBluetoothControllers) {
            // Stops unconditionally, whatever the foreground set holds; stopService on a service
            // that is not running just returns false.
            Intent bluetoothServiceIntent = new Intent(BelnovelMobile.getApplicationContext(), BluetoothService.class);
            BelnovelMobile.getApplicationContext().stopService(bluetoothServiceIntent);
        }
    }

    void registerForegroundBluetoothController(BluetoothPeripheralController controller) {
        synchronized (foregroundBluetoothControllers) {
            foregroundBluetoothControllers.add(controller);
            // The size is at least one right after add, so every registration stops the background
            // service, duplicates included.
            if (foregroundBluetoothControllers.size() > 0) {
                stopScanningInBackground();
            }
        }
    }

    void unregisterForegroundBluetoothController(BluetoothPeripheralController controller) {
        synchronized (foregroundBluetoothControllers) {
            foregroundBluetoothControllers.remove(controller);
            if (foregroundBluetoothControllers.size() == 0) {
                // The restart passes no notification params, so on Android O and later it goes
                // through startService, not startForegroundService.
                startScanningInBackground(null);
            }
        }
    }

    List<BluetoothPeripheralController> getForegroundBluetoothControllers() {
        synchronized (foregroundBluetoothControllers) {
            // The copy is taken under the lock so callers can iterate it without holding the lock
            // or racing registrations.
            return new ArrayList<>(foregroundBluetoothControllers);
        }
    }

    /**
     * Callbacks that PassiveBluetoothReceiver invokes, one for each broadcast action it handles.
     */
    public interface BluetoothListener {
        void onPeripheralDiscovered(BluetoothPeripheral bluetoothPeripheral);

        void onSuccess(BluetoothPeripheral bluetoothPeripheral, List<Record> records);

        void onFail(BluetoothPeripheral bluetoothPeripheral, BluetoothPeripheralController.BluetoothError error);

        void onBackgroundScanStart(Set<BluetoothPeripheral> peripherals);

        void onBackgroundScanStop();
    }
}
