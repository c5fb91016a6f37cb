package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleException;
import com.belnovel.mobile.BelnovelMobile;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Hands pairing and connection broadcasts for one device and connection to its controller.
 * {@link #asObservable} bonds a device on its own.
 */
class RxBondReceiver extends BroadcastReceiver {

    private final BluetoothController controller;
    private final RxBleDevice device;
    private final RxBleConnection connection;

    RxBondReceiver(BluetoothController controller, RxBleDevice device, RxBleConnection connection) {
        this.controller = controller;
        this.device = device;
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            controller.handlePairReceiver(device, connection, intent.getAction(), intent);
        }
    }

    /**
     * Emits the device once it is bonded, at once when it already is. Otherwise bonding is
     * started, and a bond state that falls back from bonding to none ends the stream with an
     * error.
     */
    static Observable<RxBleDevice> asObservable(final RxBleDevice device) {
        return Observable.create(new Observable.OnSubscribe<RxBleDevice>() {
            @Override
            public void call(final Subscriber<? super RxBleDevice> subscriber) {
                final BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    subscriber.onNext(device);
                    subscriber.onCompleted();
                    return;
                }
                final Context context = BelnovelMobile.getApplicationContext();
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (changed == null || !changed.getAddress().equals(bluetoothDevice.getAddress())) {
                            return;
                        }
                        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                        if (state == BluetoothDevice.BOND_BONDED) {
                            subscriber.onNext(device);
                            subscriber.onCompleted();
                        } else if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDING) {
                            subscriber.onError(new BleException("Bonding failed with " + bluetoothDevice.getAddress()));
                        }
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        context.unregisterReceiver(receiver);
                    }
                }));
                if (!bluetoothDevice.createBond()) {
                    subscriber.onError(new BleException("Bonding could not start with " + bluetoothDevice.getAddress()));
                }
            }
        });
    }
}
