/*
 * Message posted on the app event bus before a reminder change, telling listeners whether a
 * pre-meal or a recurring reminder is affected.
 */
package com.cynevia.darioandroid.fragments.reminders.eventBusEvents;

public final class ReminderChangeActionEvent {

    public enum REMINDER_TYPE {
        PRE_MEAL,
        RECURRING;
    }

    public REMINDER_TYPE type;

    public ReminderChangeActionEvent(REMINDER_TYPE type) {
        this.type = type;
    }
}
