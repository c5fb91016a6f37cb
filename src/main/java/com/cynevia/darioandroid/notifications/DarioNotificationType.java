/*
 * Notification categories whose toString gives the camel-case key instead of the constant name.
 */
package com.cynevia.darioandroid.notifications;

public enum DarioNotificationType {
    AUDIT_EVENT("auditEvent"),
    GLUCOMETER_EVENT("glucometerEvent");

    private final String value;

    DarioNotificationType(String value) {
        this.value = value;
    }

    @Override
    public String toString(){
        return value;
    }
}
