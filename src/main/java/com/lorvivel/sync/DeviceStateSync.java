package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Uploads logged device states through TableSync and deletes each uploaded range.
 */
public final class DeviceStateSync extends TableSync {
    protected DeviceStateSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    protected DeviceStateSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag = "DeviceStateSync";
    }

    @Override
    protected final void sync() {
        uploadTable(getBaseUrl() + "api/logging/device_state", DeviceStateTableHandler.getInstance(), "1");
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.DEVICE_STATE;
    }

    @Override
    protected final void onTableResult(SensorData batch) {
        DeviceStateTableHandler.getInstance().deleteRange(this.context, batch.startTime, batch.endTime);
    }
}
