/*
 * Date-change notification whose title is the unqualified class name rather than the fully
 * qualified inherited default.
 */
package com.cynevia.darioandroid.notifications.db;

public class DarioNotificationDbEventDateChange extends DarioNotificationDbChange {
    @Override
    public String getNotificationTitle() {
        return DarioNotificationDbEventDateChange.class.getSimpleName();
    }
}
