/*
 * Localization notification with no payload. It inherits the class-name title, the AUDIT_EVENT
 * type and the zero mask.
 */
package com.cynevia.darioandroid.notifications.loc;

public class DarioNotificationLocApplyLocalization extends DarioNotificationLoc{
    public DarioNotificationLocApplyLocalization(){
        super();
    }
}
