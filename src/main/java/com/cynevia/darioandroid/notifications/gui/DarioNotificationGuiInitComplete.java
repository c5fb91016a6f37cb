/*
 * GUI notification that carries the Class passed at construction in a public final field, and
 * inherits its title, type and mask.
 */
package com.cynevia.darioandroid.notifications.gui;

public class DarioNotificationGuiInitComplete extends DarioNotificationGui {
    public final Class guiElementClass;
    public DarioNotificationGuiInitComplete(Class guiElementClazz){
        this.guiElementClass=guiElementClazz;
    }
}
