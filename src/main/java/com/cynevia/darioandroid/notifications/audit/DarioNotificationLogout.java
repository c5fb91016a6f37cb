/*
 * Logout audit notification: its constructor sets the inherited event to "logout", and it reports
 * the DN_LOGOUT mask, the AUDIT_EVENT type and the title "Logout".
 */
package com.cynevia.darioandroid.notifications.audit;

import com.cynevia.darioandroid.notifications.DarioNotificationConsts;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

/**
 * Class that represents notification for logout event.
 */
public class DarioNotificationLogout extends DarioNotificationAudit {

  public DarioNotificationLogout() {
    setEvent("logout");
  }

  @Override
  public long getMask() {
    // Bit 12; DarioNotificationReminderLogout returns the same bit.
    return DarioNotificationConsts.DN_LOGOUT;
  }
  @Override
  public DarioNotificationType getNotificationType() {
    return DarioNotificationType.AUDIT_EVENT;
  }

  @Override
  public String getNotificationTitle() {
    return "Logout";
  }
}
