/*
 * Estimates how much of one insulin dose is still active, assuming linear decay over a fixed
 * clearance time counted in whole quarter hours. It also gives the cutoff time after which doses
 * have passed the full clearance window.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import java.math.BigDecimal;

public class BobCalculator {

    private final long mChosenInsulinClearanceTimeInMilliseconds;

    public BobCalculator(final long chosenInsulinClearanceTimeInMilliseconds) {
        mChosenInsulinClearanceTimeInMilliseconds = chosenInsulinClearanceTimeInMilliseconds;
    }

    public float calculateBolusOnBoard(final long averageDefaultEntryTimestamp, final Float insulinAmount) {
        final long hourly = 1000 * 60 * 60;
        float resultBolusOnBoard = 0;

        // A null amount throws here when it is unboxed.
        if (insulinAmount <= 0) {
            return 0;
        }

        ///////////////////////////////calculation fraction
        float totalBobTime = mChosenInsulinClearanceTimeInMilliseconds / (float) hourly;

        float timePassed = (System.currentTimeMillis() - averageDefaultEntryTimestamp) / (float) hourly;

        // rounded down to whole quarter hours
        float timePassedInQuarters = (int) (timePassed * 4) / 4f;

        // The cast truncates toward zero, so a timestamp less than 15 minutes ahead becomes 0.
        // Only one at least a quarter hour in the future reaches this branch, and it is treated as
        // fully cleared, which gives 0.
        if (timePassedInQuarters < 0) {
            timePassedInQuarters = totalBobTime;
        } else {
            timePassedInQuarters = Math.min(timePassedInQuarters, totalBobTime);
        }

        float percentagePerQuarter = 1f / (totalBobTime);

        ///////////////////////////////final calculation part
        float effectivePortion = 1 -
                timePassedInQuarters * percentagePerQuarter;

        // Example: 4 h clearance, 1 h 50 min passed (7 quarters = 1.75 h) and 5 units give 1 -
        // 1.75/4 = 0.5625. Then 5 × 0.5625 = 2.8125, which rounds half up to 2.8.
        BigDecimal ret = new BigDecimal(insulinAmount * effectivePortion);
        ret = ret.setScale(1, BigDecimal.ROUND_HALF_UP);

        resultBolusOnBoard = ret.floatValue();

        return resultBolusOnBoard;
    }

    /**
     * Now minus the clearance time; doses older than this have passed the whole clearance window.
     */
    public Long getLastEventTime() {
        return System.currentTimeMillis() - mChosenInsulinClearanceTimeInMilliseconds;
    }
}
