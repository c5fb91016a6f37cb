/*
 * Keeps emergency mode as one static Scheduler instance, and holding that instance is what counts
 * as being in emergency mode. Creating a Scheduler starts a single five-minute countdown; when it
 * fires, it shows a forced-login alert on the activity's UI thread, and dismissing that alert
 * exits the mode. Exiting cancels the timer, runs the activity's logout on its UI thread and drops
 * the scheduler. A separate helper picks blood glucose units from the last login, falling back to
 * the country default.
 */
package com.cynevia.darioandroid.emergencymode;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class EmergencyModeHelper {

    /**
     * Five minutes, which is 300000 ms, counted from when the Scheduler is created.
     */
    private static final long AUTO_LOGOUT_TIMEOUT = TimeUnit.MINUTES.toMillis(5);
    /**
     * Null means not in emergency mode, and this field is the only state the static methods share.
     */
    private static Scheduler scheduler;

    public static void enterEmergencyModeWithScheduler(DarioLocalizedActivity activity) {
        // Each call builds a new Scheduler, whose constructor starts its countdown at once.
        scheduler = new Scheduler(activity);
    }

    public static void enterEmergencyModeWithoutScheduler() {
    }

    public static void exitEmergencyMode() {
        // Calls made while no scheduler exists do nothing, so exiting twice is harmless.
        if (isInEmergencyMode()) {
            scheduler.exitEmergencyMode();
            // Cleared after the scheduler's own exit so that isInEmergencyMode reports false from
            // here on.
            scheduler = null;
        }
    }

    public static boolean isInEmergencyMode() {
        return scheduler != null;
    }

    private static class Scheduler {

        private Timer timer;
        /**
         * Held weakly so the pending timer task does not keep a closed activity alive.
         */
        WeakReference<DarioLocalizedActivity> activityWeakReference;

        private Scheduler(DarioLocalizedActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
            timer = new Timer("emergencyModeTimer");
            scheduleAutoLogout();
        }

        private void scheduleAutoLogout() {
            DarioUtils.logI("");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    DarioLocalizedActivity activity = activityWeakReference.get();
                    // With no live activity no alert can be shown, so the mode is exited right
                    // away.
                    if (activity != null && !activity.isFinishing()) {
                        // The task runs on the Timer's own thread, and the dialog has to be shown
                        // from the UI thread.
                        activity.runOnUiThread(
                                () -> activity.showAlert(1, activity.getRes().getString("MVForceUsetToLoginAlertTitle"),
                                        activity.getRes().getString("MVForceUsetToLoginAlertMessage"), (dialog, which) -> {
                                    dialog.dismiss();
                                    // Leaving through exitEmergencyMode cancels the timer and
                                    // triggers the activity's logout.
                                    EmergencyModeHelper.exitEmergencyMode();
                                })
                        );
                    } else {
                        EmergencyModeHelper.exitEmergencyMode();
                    }
                }
            };

            // A one-shot schedule that fires once, with no repetition.
            timer.schedule(task, AUTO_LOGOUT_TIMEOUT);
        }

        void exitEmergencyMode() {
            // cancel drops any pending task and purge clears cancelled tasks from the timer's
            // queue.
            timer.cancel();
            timer.purge();
            DarioLocalizedActivity activity  = activityWeakReference.get();
            if(activity != null) {
                // Posted to the UI thread because this can be reached from the timer thread.
                activity.runOnUiThread(activity::executeLogout);
            }
            activityWeakReference.clear();
        }


    }


    /**
     * Returns "mgdl" or "mmoll" when the last-login units hold one of them under "sglu". For
     * example, a stored "mgdl" is returned as is, while a missing or other value such as "mg/dl"
     * falls back to the default for the user's language and region.
     */
    public static String getMeasurmentUnits(@NonNull DarioResources resources, @NonNull DarioPreferences preferences) {
        if (preferences == null || resources == null)
            return null;

        String measurmentUnit = null;
        DarioEventStaticDataChange lastLoginMeasurmentUnits = preferences.getBloodGlucoseUnitsFromLastLogin(null);
        if (lastLoginMeasurmentUnits != null) {
            String propertyID = lastLoginMeasurmentUnits.getPropertyID();
            //For sglu property value can be mg/dl or mmol/l
            if (propertyID.equals("sglu")) {
                measurmentUnit = (String) lastLoginMeasurmentUnits.getValue();
            }
        }

        if (measurmentUnit == null || !(measurmentUnit.equals("mgdl") || measurmentUnit.equals("mmoll"))) {
            //Fallback in case of Last Login Blood Glucose Units were't recognized.
            //For this case is applied default units from resources strings defaults
            measurmentUnit = resources.getCountryDefaultMeasurementUnit(preferences.getUserLanguage(), preferences.getUserRegion());
        }

        return measurmentUnit;
    }
}
