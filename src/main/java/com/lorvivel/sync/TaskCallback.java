/*
 * Single-method callback that `PlacesProvider` exposes as its listener, signalling that a task has
 * finished.
 */
package com.lorvivel.sync;

public interface TaskCallback {
    void onDone();
}
