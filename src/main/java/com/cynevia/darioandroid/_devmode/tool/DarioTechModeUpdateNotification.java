/*
 * Carries the new technician-mode integer broadcast by SettingTechMode.setValue. Any non-zero
 * value counts as enabled, and it reports a zero mask and null title and type.
 */
package com.cynevia.darioandroid._devmode.tool;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioTechModeUpdateNotification extends DarioNotification {

    private int value;

    public DarioTechModeUpdateNotification(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isTechModeEnabled() {
        return value != 0;
    }

    @Override
    public long getMask() {
        return 0;
    }

    @Override
    public String getNotificationTitle() {
        return null;
    }

    @Override
    public DarioNotificationType getNotificationType() {
        return null;
    }
}
