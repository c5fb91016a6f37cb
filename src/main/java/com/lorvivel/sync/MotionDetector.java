/*
 * Turns accelerometer events into motion callbacks by finding peaks in a smoothed value. A change
 * of direction marks the previous value as a peak: index 0 is a low and index 1 is a high. When
 * the gap to the last opposite peak exceeds threshold and is close in size to the gap before it,
 * each registered listener is called. All state changes happen under the instance lock, one event
 * at a time.
 */
package com.lorvivel.sync;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

public final class MotionDetector implements SensorEventListener {
    public float threshold = 10;
    private float[] previousAverages = new float[6];
    private float[] calibration = new float[]{-12.236593627929688f, -4.0f};
    private float[] lastDirections = new float[6];
    private float[][] peakHistory = {new float[6], new float[6]};
    private float[] lastDeltas = new float[6];
    private int lastPeakIndex = -1;
    public ArrayList<MotionListener> listeners = new ArrayList<>();

    private float baseline = 240f;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        Sensor type = event.sensor;
        synchronized (this) {
            if (type.getType() != 3) {
                // only accelerometer readings are processed
                if (type.getType() == 1) {
                    float newVal = 0.0f;
                    for (int i = 0; i < 3; ++i) {
                        // For example, all three axes at 1.0 give 240 + 1.0 * -4 = 236 each, so
                        // newVal is 236. Larger readings push it lower.
                        float next = baseline + event.values[i] * calibration[1];
                        newVal += next;
                    }
                    newVal /= 3;

                    float direction = newVal > previousAverages[0] ? 1 : newVal < previousAverages[0] ? -1 : 0;
                    if (direction != 0 && direction == -lastDirections[0]) {
                        int peakIndex = direction > 0.0f ? 0 : 1;
                        peakHistory[peakIndex][0] = previousAverages[0];
                        float delta = Math.abs(peakHistory[peakIndex][0] - peakHistory[1 - peakIndex][0]);
                        if (delta > threshold) {
                            // Firing needs an earlier gap to compare with. Since lastDeltas starts
                            // at 0, the first gap over threshold never fires. After a firing, the
                            // next opposite peak fails the third test and resets lastPeakIndex to
                            // -1.
                            boolean motionOccured = delta > lastDeltas[0] * 2.0f / 3.0f;
                            boolean stableContinues = lastDeltas[0] > (delta / 3f);
                            boolean tremorEvents = lastPeakIndex != 1 - peakIndex;
                            if (motionOccured && stableContinues && tremorEvents) {
                                for (MotionListener listener : listeners)
                                    listener.onMotionDetected();
                                lastPeakIndex = peakIndex;
                            } else {
                                lastPeakIndex = -1;
                            }
                        }
                        lastDeltas[0] = delta;
                    }
                    if (direction != 0) lastDirections[0] = direction;
                    previousAverages[0] = newVal;
                }
            }

        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int newAccuracy) {

    }
}
