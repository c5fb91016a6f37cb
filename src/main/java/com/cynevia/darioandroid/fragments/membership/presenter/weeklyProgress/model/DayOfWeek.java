package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.model;

/**
 * Day of the week numbered as ISO does: 1 is Monday, 7 is Sunday.
 */
public enum DayOfWeek {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

    public static DayOfWeek of(int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            throw new IllegalArgumentException("Invalid day of week: " + dayOfWeek);
        }
        return values()[dayOfWeek - 1];
    }

    public int getDayOfWeek() {
        return ordinal() + 1;
    }
}
