package com.lorvivel.android.service.stepdetection;

import android.os.Build;
import android.os.PowerManager;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.StopCustomStepDetectorServiceWithWakeLock;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.ServiceController;

public class CustomStepDetectorServiceWithWakelock extends CustomStepDetectorService {
    private PowerManager.WakeLock wakeLock = null;

    protected final int getDetectorType() {
        return 2;
    }

    protected final void startDetection() {
        super.startDetection();
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                    .newWakeLock(1, getClass().getName());
            // Not reference counted: repeated acquire() calls from repeated starts are undone by a
            // single release().
            this.wakeLock.setReferenceCounted(false);
        }
        this.wakeLock.acquire();
        // The automatic stop is scheduled only when a step detector exists on API 21 or later.
        if (DeviceNetworkUtils.hasStepDetector(this) && Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // schedule stopping the detection after 15 minutes
            ServiceController.getInstance().scheduleTask(this,
                    Consts.JobIds.STOP_CUSTOM_STEP_DETECTOR,
                    900000L, StopCustomStepDetectorServiceWithWakeLock.class, null);
        }
    }

    protected final void stopDetection() {
        super.stopDetection();
        try {
            if (this.wakeLock != null) {
                this.wakeLock.release();
            }
        } catch (Exception ignored) {
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the wake lock when the service is destroyed, even if detection was never
        // stopped.
        stopDetection();
    }
}
