/*
 * Cache file names for the reminder state and the reminder list, plus popup type values; INAPP is
 * the filter used by getAllInForScreen().
 */
package com.cynevia.darioandroid.usage_reminders.model;

public class UsageReminderModelConsts {
    public static final String REMINDER_STATE_FILE_NAME = "reminder_state_file";
    public static final String REMINDER_LIST_FILE_NAME = "usage_reminders";
    public static final String TOOLTIP = "tooltip";
    public static final String INAPP = "inapp";
}
