/*
 * Audit notification recording navigation from one screen tag to another. Both tags are stored as
 * given and may be null. Unlike the database notifications, it extends DarioNotification directly
 * and does not override getMode.
 */
package com.cynevia.darioandroid.notifications.general;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioNotificationScreenChange  extends DarioNotification {

    public static final String TITLE = DarioNotificationScreenChange.class.getSimpleName();
    private String mFromScreenTag;
    private String mToScreenTag;

    public DarioNotificationScreenChange(String fromScreenTag, String toScreenTag) {
        mFromScreenTag = fromScreenTag;
        mToScreenTag = toScreenTag;
    }

    @Override
    public String getNotificationTitle() {
        return TITLE;
    }

    @Override
    public DarioNotificationType getNotificationType() {
        return DarioNotificationType.AUDIT_EVENT;
    }

    public String getFromScreenTag() {
        return mFromScreenTag;
    }

    public String getToScreenTag() {
        return mToScreenTag;
    }

    /**
     * Single-bit mask 0x8000 (bit 15), set apart from the glucometer masks and from the database
     * notifications, which report 0.
     */
    @Override
    public long getMask() {
        return 0x8000;
    }
}
