/*
 * Turns phone events (step updates, charger detach and airplane mode ending) into wake-up records,
 * but only when the event falls in the suspicious-sleep window checked by the inherited
 * isInSuspiciousSleepTime. Each record carries the event's source string and is passed to
 * onWakeUpDetected.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.object.wakeup.WakeupBase;

public final class ContextWakeup extends WakeupBase {
    private static ContextWakeup instance;

    public static ContextWakeup getInstance() {
        if (instance == null) {
            instance = new ContextWakeup();
        }
        return instance;
    }

    public final void onStepsUpdated(Context context, int stepCount) {
        // Fires once the step count reaches 3, and only inside the suspicious-sleep window.
        if (stepCount >= 3 && isInSuspiciousSleepTime(context)) {
            onWakeUpDetected(context, createWakeup(context, "first_10_steps_of_the_day"));
        }
    }

    public final void onChargerDetached(Context context) {
        if (isInSuspiciousSleepTime(context)) {
            onWakeUpDetected(context, createWakeup(context, "detached_from_charger"));
        }
    }

    public final void onAirplaneModeOff(Context context) {
        if (isInSuspiciousSleepTime(context)) {
            onWakeUpDetected(context, createWakeup(context, "out_of_airplane_mode"));
        }
    }

    /**
     * Builds the record from the context and the source tag, with fixed arguments 5 and 100.
     */
    public static ActivityRecord createWakeup(Context context, String source) {
        return new ActivityRecord(context, 5, 100, source);
    }
}
