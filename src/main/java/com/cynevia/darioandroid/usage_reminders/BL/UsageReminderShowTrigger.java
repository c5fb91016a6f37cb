/*
 * Package-private interface with a single no-argument action, execute.
 */
package com.cynevia.darioandroid.usage_reminders.BL;

interface UsageReminderShowTrigger {
    void execute();
}
