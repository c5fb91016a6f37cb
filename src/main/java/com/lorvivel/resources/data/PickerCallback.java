package com.lorvivel.resources.data;

/**
 * Told when a picker flow (add device / place) ends.
 */
public interface PickerCallback {

    void onResult(boolean result);
}
