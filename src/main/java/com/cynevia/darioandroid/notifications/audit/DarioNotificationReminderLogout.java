/*
 * Reminder-logout notification built directly on DarioNotification, with no event, type or title
 * of its own; it reuses the logout mask.
 */
package com.cynevia.darioandroid.notifications.audit;

import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationConsts;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

/**
 * Class that represents notification for reminder logout event.
 */
public class DarioNotificationReminderLogout extends DarioNotification {

  @Override
  public long getMask() {
    // Same DN_LOGOUT bit as DarioNotificationLogout, so a mask test alone does not tell the two
    // apart.
    return DarioNotificationConsts.DN_LOGOUT;
  }
  @Override
  public DarioNotificationType getNotificationType() {
    // Null type and null title; code reading them must handle null.
    return null;
  }

  @Override
  public String getNotificationTitle() {
    return null;
  }
}
