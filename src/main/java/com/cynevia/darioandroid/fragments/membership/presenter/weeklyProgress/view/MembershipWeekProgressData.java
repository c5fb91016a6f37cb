/*
 * Mutable holder of preformatted summary texts and per-day models for one week; its fields mirror
 * what IWeeklyProgressContentView displays, kept as CharSequence so callers can pass styled or
 * plain text.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view;

import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MembershipDayProgressItemModel;

import java.util.List;

public class MembershipWeekProgressData {
    private CharSequence totalMeasurementsCount;
    private CharSequence averageMeasurementsPerDayCount;
    private CharSequence averageGlucoseValue;

    private List<MembershipDayProgressItemModel> dayModels;

    /**
     * Text fields start as "0" so an empty week reads as zero, while dayModels stays null until
     * setDayModels is called.
     */
    public MembershipWeekProgressData() {
        totalMeasurementsCount = "0";
        averageMeasurementsPerDayCount = "0";
        averageGlucoseValue = "0";
    }

    public CharSequence getTotalMeasurementsCount() {
        return totalMeasurementsCount;
    }

    public void setTotalMeasurementsCount(CharSequence totalMeasurementsCount) {
        this.totalMeasurementsCount = totalMeasurementsCount;
    }

    public CharSequence getAverageMeasurementsPerDayCount() {
        return averageMeasurementsPerDayCount;
    }

    public void setAverageMeasurementsPerDayCount(CharSequence averageMeasurementsPerDayCount) {
        this.averageMeasurementsPerDayCount = averageMeasurementsPerDayCount;
    }

    public CharSequence getAverageGlucoseValue() {
        return averageGlucoseValue;
    }

    public void setAverageGlucoseValue(CharSequence averageGlucoseValue) {
        this.averageGlucoseValue = averageGlucoseValue;
    }

    /**
     * Returns the stored list reference itself, so changes made through it are seen by this
     * object; null before any set.
     */
    public List<MembershipDayProgressItemModel> getDayModels() {
        return dayModels;
    }

    public void setDayModels(List<MembershipDayProgressItemModel> dayModels) {
        this.dayModels = dayModels;
    }
}
