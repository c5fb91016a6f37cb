/*
 * Notification that carries whether a welcome download is in progress. The flag is fixed at
 * construction and read through isDownloading. The class reports a zero mask, a fixed title and a
 * null notification type.
 */
package com.cynevia.darioandroid.welcome.slides.event;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioWelcomeDownloadEvent extends DarioNotification {

    private boolean isDownloading;

    public DarioWelcomeDownloadEvent(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    @Override
    public long getMask() {
        return 0L;
    }

    @Override
    public String getNotificationTitle() {
        return "Welcome download finish";
    }

    @Override
    public DarioNotificationType getNotificationType() {
        return null;
    }
}
