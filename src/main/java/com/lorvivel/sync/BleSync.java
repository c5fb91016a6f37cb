package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Uploads detected Bluetooth devices through TableSync and deletes each uploaded range.
 */
public final class BleSync extends TableSync {
    protected BleSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    protected BleSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag = "BleSync";
    }

    @Override
    protected final void sync() {
        uploadTable(getBaseUrl() + "api/logging/bluetooth", BluetoothDevicesTableHandler.getInstance(), "1");
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.BLE;
    }

    @Override
    protected final void onTableResult(SensorData batch) {
        BluetoothDevicesTableHandler.getInstance().deleteRange(this.context, batch.startTime, batch.endTime);
    }
}
