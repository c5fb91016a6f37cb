package com.cynevia.darioandroid.fragments.inbox.utils;

/**
 * Hears the unread inbox counts: notifications, messages and their total.
 */
public interface InboxCountChangeObserver {
    void onUnreadMessageCountChange(int unreadNotifications, int unreadMessages, int unreadTotal);
}
