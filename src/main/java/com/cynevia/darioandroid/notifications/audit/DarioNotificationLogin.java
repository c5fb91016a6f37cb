/*
 * Login audit notification: its constructor sets the inherited event to "login", and it reports
 * the DN_LOGIN mask, the AUDIT_EVENT type and the title "Login".
 */
package com.cynevia.darioandroid.notifications.audit;

import com.cynevia.darioandroid.notifications.DarioNotificationConsts;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

/**
 * Class that represents notification for login event.
 */
public class DarioNotificationLogin extends DarioNotificationAudit {

  public DarioNotificationLogin() {
    setEvent("login");
  }

  @Override
  public long getMask() {
    // Single bit 11, so observers can test it against a combined mask.
    return DarioNotificationConsts.DN_LOGIN;
  }

  @Override
  public DarioNotificationType getNotificationType() {
    return DarioNotificationType.AUDIT_EVENT;
  }

  @Override
  public String getNotificationTitle() {
    return "Login";
  }


}
