/*
 * Holds one weekday's raw glucose figures as produced by MembershipWeekProgressModel: the lowest
 * and highest readings, the sum of values and the count. MembershipWeeklyProgressControl later
 * turns these into display text. A day with no readings keeps null extremes and zero totals.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.model;

import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;

public class DailyProgressStatsRawData {
    /**
     * Fixed by the constructor. It has no setter.
     */
    private DayOfWeek dayOfWeek;
    private DarioEventGlucoseMeasurement lowMeasurement;
    private DarioEventGlucoseMeasurement highMeasurement;
    /**
     * Starts at zero, so days without readings add nothing when the control sums the whole week.
     */
    private Float sumOfAllGlucoseMeasurementsForDayInMmol = 0f;
    /**
     * Includes every entry in the day's list. The control uses it both for the weekly total and to
     * decide whether a day counts as active.
     */
    private int totalMeasurementsForDayCount = 0;

    public DailyProgressStatsRawData(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public DarioEventGlucoseMeasurement getLowMeasurement() {
        return lowMeasurement;
    }

    public void setLowMeasurement(DarioEventGlucoseMeasurement lowMeasurement) {
        this.lowMeasurement = lowMeasurement;
    }

    public DarioEventGlucoseMeasurement getHighMeasurement() {
        return highMeasurement;
    }

    public void setHighMeasurement(DarioEventGlucoseMeasurement highMeasurement) {
        this.highMeasurement = highMeasurement;
    }

    public Float getSumOfAllGlucoseMeasurementsForDayInMmol() {
        return sumOfAllGlucoseMeasurementsForDayInMmol;
    }

    public void setSumOfAllGlucoseMeasurementsForDayInMmol(Float sumOfAllGlucoseMeasurementsForDayInMmol) {
        this.sumOfAllGlucoseMeasurementsForDayInMmol = sumOfAllGlucoseMeasurementsForDayInMmol;
    }

    public int getTotalMeasurementsForDayCount() {
        return totalMeasurementsForDayCount;
    }

    public void setTotalMeasurementsForDayCount(int totalMeasurementsForDayCount) {
        this.totalMeasurementsForDayCount = totalMeasurementsForDayCount;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }
}
