/*
 * Receives local broadcasts about background scans and reads, unpacks their extras and forwards
 * each action to one listener callback through a small handler method. The listener is held by a
 * weak reference, so if it was never set or has been collected, events are dropped without error.
 * PassiveBluetoothManager keeps a single static instance and swaps the listener through
 * setBackgroundBluetoothListener.
 */
package com.belnovel.mobile.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnovel.common.IntentHelper;
import com.belnovel.mobile.record.Record;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PassiveBluetoothReceiver extends BroadcastReceiver {

    /**
     * Extra keys read in onReceive; the sending side must use the same strings.
     */
    public static final String PERIPHERAL_KEY = "peripheral";
    public static final String PERIPHERALS_KEY = "peripherals";
    public static final String ERROR_KEY = "error";
    public static final String RECORDS_KEY = "records";

    /**
     * Starts as an empty reference, so get() returns null and events are ignored until a listener
     * is set.
     */
    private WeakReference<PassiveBluetoothManager.BluetoothListener> backgroundListener = new WeakReference<>(null);

    public PassiveBluetoothReceiver(PassiveBluetoothManager.BluetoothListener bluetoothListener) {
        setBackgroundBluetoothListener(bluetoothListener);
    }

    static IntentFilter getIntentFilter() {
        // The filter comes from PassiveBluetoothProxy and must include the action strings matched
        // below, or those broadcasts never arrive.
        return PassiveBluetoothProxy.createIntentFilter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {

            // Every extra is read up front whatever the action; getSerializableExtra returns null
            // for a key the broadcast did not carry.
            BluetoothPeripheral bluetoothPeripheral = (BluetoothPeripheral) intent.getSerializableExtra(PERIPHERAL_KEY);

            // getClass() on a fresh instance yields the raw HashSet class because generics are
            // erased, which is why unchecked warnings are suppressed.
            HashSet<BluetoothPeripheral> peripherals = IntentHelper.parseSerializable(intent, PERIPHERALS_KEY, new HashSet<BluetoothPeripheral>().getClass());
            ArrayList<Record> records = IntentHelper.parseSerializable(intent, RECORDS_KEY, new ArrayList<Record>().getClass());
            BluetoothPeripheralController.BluetoothError error = (BluetoothPeripheralController.BluetoothError) intent.getSerializableExtra(ERROR_KEY);

            // Actions not listed fall through the switch and are ignored.
            switch (intent.getAction()) {
                case "com.belnovel.mobile.bluetooth.read_ready": {
                    onReadyToRead(bluetoothPeripheral);
                }
                break;
                case "com.belnovel.mobile.bluetooth.read_success": {
                    onRecordsCaptured(bluetoothPeripheral, records);
                }
                break;
                case "com.belnovel.mobile.bluetooth.read_fail": {
                    onReadFailed(bluetoothPeripheral, error);
                }
                break;
                case "com.belnovel.mobile.bluetooth.scan_start": {
                    onScanStarted(peripherals);
                }
                break;
                case "com.belnovel.mobile.bluetooth.scan_stop": {
                    onScanStopped();
                }
                break;
            }
        }
    }

    /**
     * Each handler reads the weak reference once into a local, so the listener cannot be cleared
     * between the null check and the call.
     */
    protected void onRecordsCaptured(BluetoothPeripheral bluetoothPeripheral, List<Record> records) {
        PassiveBluetoothManager.BluetoothListener listener = backgroundListener.get();
        if (listener != null) {
            listener.onSuccess(bluetoothPeripheral, records);
        }
    }

    protected void onReadFailed(BluetoothPeripheral bluetoothPeripheral, BluetoothPeripheralController.BluetoothError error) {
        PassiveBluetoothManager.BluetoothListener listener = backgroundListener.get();
        if (listener != null) {
            listener.onFail(bluetoothPeripheral, error);
        }
    }

    protected void onReadyToRead(BluetoothPeripheral bluetoothPeripheral) {
        PassiveBluetoothManager.BluetoothListener listener = backgroundListener.get();
        if (listener != null) {
            listener.onPeripheralDiscovered(bluetoothPeripheral);
        }
    }

    protected void onScanStarted(Set<BluetoothPeripheral> peripherals) {
        PassiveBluetoothManager.BluetoothListener listener = backgroundListener.get();
        if (listener != null) {
            listener.onBackgroundScanStart(peripherals);
        }
    }

    protected void onScanStopped() {
        PassiveBluetoothManager.BluetoothListener listener = backgroundListener.get();
        if (listener != null) {
            listener.onBackgroundScanStop();
        }
    }

    public void setBackgroundBluetoothListener(PassiveBluetoothManager.BluetoothListener bluetoothListener) {
        // Passing null clears the listener; because the reference is weak, the caller must keep
        // its own strong reference for events to keep arriving.
        backgroundListener = new WeakReference<>(bluetoothListener);
    }
}
