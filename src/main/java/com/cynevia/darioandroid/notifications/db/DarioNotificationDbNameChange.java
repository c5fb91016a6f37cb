/*
 * Name-change notification that exposes its title, the fully qualified class name, as a public
 * constant readable without an instance.
 */
package com.cynevia.darioandroid.notifications.db;

public class DarioNotificationDbNameChange extends DarioNotificationDbChange {
    public static final String TITLE = DarioNotificationDbNameChange.class.getName();

    @Override
    public String getNotificationTitle() {
        return TITLE;
    }
}
