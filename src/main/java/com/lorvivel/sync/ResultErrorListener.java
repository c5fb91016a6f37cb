package com.lorvivel.sync;

/**
 * Adds nothing to SyncListener.
 */
public interface ResultErrorListener extends SyncListener {
}
