package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Uploads visible-device rows through TableSync and deletes each uploaded range.
 */
public final class WifiSync extends TableSync {
    protected WifiSync(Context context, SyncSource source, SyncListener statusListener) {
        this(context, false, source, statusListener);
    }

    protected WifiSync(Context context, boolean force, SyncSource source, SyncListener statusListener) {
        super(context, force, source, statusListener);
        logTag = "VapSync";
    }

    @Override
    protected final void sync() {
        uploadTable(getBaseUrl() + "api/logging/wifi", VisibleDevicesTableHandler.getInstance(), "1");
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.WIFI;
    }

    /**
     * Called per accepted batch. Removes only the startTime..endTime range that the batch covered.
     */
    @Override
    protected final void onTableResult(SensorData batch) {
        VisibleDevicesTableHandler.getInstance().deleteRange(this.context, batch.startTime, batch.endTime);
    }
}
