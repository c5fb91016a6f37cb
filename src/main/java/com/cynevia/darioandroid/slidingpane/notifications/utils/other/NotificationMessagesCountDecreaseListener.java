/*
 * Callback the read-state controller invokes when an item has just been marked reviewed.
 */
package com.cynevia.darioandroid.slidingpane.notifications.utils.other;

public interface NotificationMessagesCountDecreaseListener {
    void onNotificationMessagesCountDecrease();
}
