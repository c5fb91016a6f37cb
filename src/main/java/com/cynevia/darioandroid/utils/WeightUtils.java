/*
 * Detects when a weight reading comes within 0.5 of the stored weight goal and then schedules the
 * goal popup on the main activity. checkGoalAchieve reads the goal from static data and a reached
 * flag from preferences. handleWeightGoalReach sets that flag before posting the popup, so later
 * readings return early while the flag holds. Also gives the number of ruler lines per step for
 * each unit system.
 */
package com.cynevia.darioandroid.utils;

import android.os.Handler;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;

public class WeightUtils {

    private static final float WEIGHT_GAOL_REACH_OFFSET = 0.5f;
    public static final int WEIGHT_RULER_SINGLE_STEP_LINES_COUNT_METRIC = 2;
    public static final int WEIGHT_RULER_SINGLE_STEP_LINES_COUNT_IMPERIAL = 10;

    public static void checkGoalAchieve(Float nowValue) {

        // A null reading, a goal already reached, or a goal that is missing, non-numeric or zero
        // ends the check with no effect.
        if (nowValue == null) {
            return;
        }

        if (Dario.getInstance().getPreferences().isWeightGoalReached()) {
            return;
        }

        Float goalValue;
        DarioEventStaticDataChange staticDataChangeEvent = DBAdapter.getInstance().getStaticData("fwtg");
        if (staticDataChangeEvent != null && staticDataChangeEvent.getValue() instanceof Number && ((Number) staticDataChangeEvent.getValue()).floatValue() != 0.0f) {
            goalValue = ((Number) staticDataChangeEvent.getValue()).floatValue();
        } else {
            return;
        }

        // Example: with a goal of 70, a reading of 70.4 differs by 0.4, which is within the 0.5
        // offset, so the goal counts as reached; a reading of 70.6 does not.
        if (isGoalReached(nowValue, goalValue)) {
            handleWeightGoalReach(goalValue, staticDataChangeEvent);
        }
    }

    private static void handleWeightGoalReach(float goalWeight, DarioEventStaticDataChange staticDataChangeEvent) {
        // The flag is set before the popup is posted, so a later checkGoalAchieve call that sees
        // it returns early.
        Dario.getInstance().getPreferences().setWeightGoalReachValue(true);
        final Float finalWeightGoalValue;
        final String finalUnits;
        // The goal is treated as kg and converted for display when the system is not metric; for
        // example, 70 becomes about 154.32 with the lb label.
        if (!UnitUtils.isSystemUnitCi()) {
            finalWeightGoalValue = UnitUtils.convertKgToLb(goalWeight);
            finalUnits = UnitUtils.getWeightUnitsLabel(false);
        } else {
            finalWeightGoalValue = goalWeight;
            finalUnits = UnitUtils.getWeightUnitsLabel(true);
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. If no main activity exists after the 500 ms delay, no popup is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TabDarioActivity mainActivityIfAvailable = Dario.getInstance().getMainActivityIfAvailable();
                if (mainActivityIfAvailable != null) {
                    mainActivityIfAvailable.getPopupsController().showWeightGoalPopup().setGoalValue(finalWeightGoalValue, finalUnits);
                }
            }
        }, 500);
    }

    private static boolean isGoalReached(float nowValue, float goalValue) {
        return Math.abs(nowValue - goalValue) <= WEIGHT_GAOL_REACH_OFFSET;
    }


    public static int getWeightRulerStep(boolean isSystemUnitCi) {
        return isSystemUnitCi ? WEIGHT_RULER_SINGLE_STEP_LINES_COUNT_METRIC : WEIGHT_RULER_SINGLE_STEP_LINES_COUNT_IMPERIAL;
    }
}
