package com.lorvivel.sync;

/**
 * Adds nothing to SyncListener.
 */
public interface SyncResultListener extends SyncListener {
}
