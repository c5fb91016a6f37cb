/*
 * Maps detected Bluetooth devices into rows of the bluetooth_detected_devices table and reads
 * those rows back as JSON for upload. buildContentValues turns one scan result into ContentValues
 * keyed by the table's column names. cursorToJson reads the same column names back, so renaming a
 * column in one method needs the same change in the other. A single shared handler is handed out
 * through getInstance.
 */
package com.lorvivel.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public final class BluetoothDevicesTableHandler extends BaseTableHandler {
    private static BluetoothDevicesTableHandler instance;

    /**
     * Creates the handler lazily on the first call and returns that same object on every later
     * call.
     */
    public static BluetoothDevicesTableHandler getInstance() {
        if (instance == null) {
            instance = new BluetoothDevicesTableHandler();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public static ContentValues buildContentValues(Context context, long millisTimestemp, int rssi, BluetoothDevice bluetoothDevice, String timezone) {
        ContentValues contentValues = new ContentValues();
        // getType() exists only from API 18 (JELLY_BEAN_MR2) on, so older devices store type 0;
        // the NewApi suppression above lets this compile.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? bluetoothDevice.getType() : 0;
        String deviceName = "UnKnown";
        int bondState = 0;
        String address = "UnKnown";
        // The defaults above stay in place for whatever a SecurityException interrupts; the
        // getters run in order, so a failure in getAddress keeps the name already read but leaves
        // address "UnKnown" and bondState 0.
        try {
            deviceName = bluetoothDevice.getName();
            address = bluetoothDevice.getAddress();
            bondState = bluetoothDevice.getBondState();
        } catch (SecurityException e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.DATABASE, "BluetoothDetectedDevicesTableHandler", "buildContentValues()", e);
        }
        contentValues.put("type", type);
        contentValues.put("name", deviceName);
        contentValues.put("adress", address);
        // Stored in seconds by integer division, so 90500 ms becomes 90.
        contentValues.put("timestamp", millisTimestemp / 1000);
        contentValues.put("rssi", rssi);
        contentValues.put("timezone", timezone);
        // Bond state is stored as text; any value other than BOND_BONDED or BOND_BONDING becomes
        // "none", including the default 0 left after a SecurityException.
        contentValues.put("column_bond_state",
                bondState == BluetoothDevice.BOND_BONDED ? "bonded"
                : bondState == BluetoothDevice.BOND_BONDING ? "bonding"
                : "none");

        return contentValues;
    }

    @Override
    protected final String getTableName() {
        return "bluetooth_detected_devices";
    }

    @Override
    public final JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
        JSONObject jsonObject = new JSONObject();

        // syncSource is added only when it is non-null; on a JSONException the trace is printed
        // and the partly filled object is still returned.
        try {
            jsonObject.put("device_name", cursor.getString(cursor.getColumnIndex("name")));
            jsonObject.put("type", cursor.getInt(cursor.getColumnIndex("type")));
            jsonObject.put("address", cursor.getString(cursor.getColumnIndex("adress")));
            jsonObject.put("rssi", cursor.getInt(cursor.getColumnIndex("rssi")));
            jsonObject.put("bond_state", cursor.getString(cursor.getColumnIndex("column_bond_state")));
            jsonObject.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
            jsonObject.put("timezone", cursor.getString(cursor.getColumnIndex("timezone")));
            if (syncSource != null) {
                jsonObject.put("syncSource", syncSource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
