package com.lorvivel.core.data.collectors.receivers;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.ratatouille.channels.BluetoothChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;
import com.lorvivel.sync.Tracker;

import java.util.Arrays;

import org.json.JSONException;

/**
 * Records ACL connect and disconnect broadcasts and forwards each device to the Bluetooth channel.
 */
public class BluetoothBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    protected final String[] getActions() {
        return new String[] {
                BluetoothDevice.ACTION_ACL_CONNECTED,
                BluetoothDevice.ACTION_ACL_DISCONNECTED
        };
    }

    @Override
    protected final void handleExtra(Context context, String key, Object value) throws JSONException {
        // The key comparison ignores case. Every other extra goes to the base handling.
        if (BluetoothDevice.EXTRA_DEVICE.equalsIgnoreCase(key)) {
            BluetoothDevice device = (BluetoothDevice)value;
            this.putValue("name", device.getName());
            this.putValue("mac", device.getAddress());
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null) {
                this.putValue("device", bluetoothClass.getDeviceClass());
            }
            // getUuids needs API 15 and getType needs API 18, so these fields appear only on such
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                this.putValue("uuids", Arrays.toString(device.getUuids()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                this.putValue("type", device.getType());
            Tracker tracker = Tracker.getInstance(context);
            // lastAction and lastReceivedTime are set by the base class before extras are handled.
            // Connected is true only for ACL_CONNECTED, and the time is in seconds.
            BluetoothChannelData data = new BluetoothChannelData(BluetoothDevice.ACTION_ACL_CONNECTED.equalsIgnoreCase(lastAction),
                    lastReceivedTime, device.getAddress());
            // Without a ratatouille instance, the channel update is skipped and logged, but the
            // extra values are still stored.
            if (tracker.ratatouille != null) {
                tracker.ratatouille.updateChannelData(RatatouilleChannelName.Bluetooth, data, null);
            } else {
                Logger.log(tracker.context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.RAT,
                        "Tracker", "updateBluetoothConnectionData()", "Ratatouille instance is null, cannot perform action");
            }
        } else {
            super.handleExtra(context, key, value);
        }
    }
}
