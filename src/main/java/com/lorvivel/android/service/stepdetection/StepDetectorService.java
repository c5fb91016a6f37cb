package com.lorvivel.android.service.stepdetection;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.service.BaseService;

/**
 * Base for step detectors. Subclasses supply the detector type and the sensor check, and start and
 * stop detection.
 */
public abstract class StepDetectorService extends BaseService {
    int stepCount = 0;

    protected abstract int getDetectorType();

    protected abstract boolean isSensorAvailable();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new StepDetectorBinder();
    }

    public final void onCreate() {
        super.onCreate();
        // The step count starts at zero for every new service instance.
        this.stepCount = 0;
    }

    final void broadcastStepsChanged() {
        Intent intent = new Intent("com.steps.STEPS_CHANGED");
        intent.putExtra("step_detector_type", getDetectorType());
        intent.putExtra("num_of_steps", this.stepCount);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    protected final void handleIntent(Intent intent) {
        if (isSensorAvailable()) {
            int detectorType = getDetectorType();
            // Per-type enable flag, for example "sensor1" or "sensor2", defaulting to true. When
            // it is false, nothing starts and nothing is broadcast.
            if (getSharedPreferences("sensors", MODE_PRIVATE).getBoolean("sensor" + detectorType, true)) {
                startDetection();
                return;
            }
        } else {
            // A missing sensor is only reported by broadcast; the service is not stopped here.
            Intent notAvailableIntent = new Intent("com.steps.SENSOR_NOT_AVAILABLE");
            notAvailableIntent.putExtra("step_detector_type", getDetectorType());
            notAvailableIntent.setPackage(getPackageName());
            sendBroadcast(notAvailableIntent);
        }
    }

    protected abstract void startDetection();

    protected abstract void stopDetection();

    public class StepDetectorBinder extends Binder {
    }
}
