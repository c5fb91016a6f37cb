/*
 * Callback invoked without arguments each time MotionDetector's peak tests pass.
 */
package com.lorvivel.sync;

public interface MotionListener {
    public void onMotionDetected();
}
