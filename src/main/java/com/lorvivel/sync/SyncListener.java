/*
 * Reports each SyncType's sync result, optionally with source, confidence and locality details.
 */
package com.lorvivel.sync;

import com.lorvivel.networkproxy.sync.SyncType;

public interface SyncListener {

    void onSyncResult(SyncType syncType, boolean success);
    void onSyncResultWithDetails(SyncType syncType, boolean success, String syncSource, int syncConfidence, boolean isLocal);
}
