/*
 * Fixed list of before-meal choices, each holding one shared descriptor with the before-meal type
 * name. The interval values are 3600, 5400, 7200, 9000, 14400 and 21600. RemindController picks an
 * entry by values()[position - 1], so declaration order is the order the positions map to.
 */
package com.cynevia.darioandroid.fragments.reminders.main;

public enum EBeforMealReminderType {

    BEFORE_MEAL_10(new DarioReminderBase(DarioReminderBase.TYPE_BEFORE_MEAL, 60 * 60)),
    BEFORE_MEAL_15(new DarioReminderBase(DarioReminderBase.TYPE_BEFORE_MEAL, 60 * 90)),
    BEFORE_MEAL_20(new DarioReminderBase(DarioReminderBase.TYPE_BEFORE_MEAL, 60 * 120)),
    BEFORE_MEAL_25(new DarioReminderBase(DarioReminderBase.TYPE_BEFORE_MEAL, 60 * 150)),
    BEFORE_MEAL_40(new DarioReminderBase(DarioReminderBase.TYPE_BEFORE_MEAL, 60 * 240)),
    BEFORE_MEAL_60(new DarioReminderBase(DarioReminderBase.TYPE_BEFORE_MEAL, 60 * 360));

    private final DarioReminderBase metadata;

    private EBeforMealReminderType(DarioReminderBase metadata) {
        this.metadata = metadata;
    }

    public DarioReminderBase getMetadata() {
        return this.metadata;
    }

    @Override
    public String toString() {
        return metadata.toString();
    }
}
