package com.lorvivel.sync;

/**
 * Told when a Bluetooth or Wi-Fi scan has finished.
 */
public interface ScanCallback {
    void onScanFinished();
}
