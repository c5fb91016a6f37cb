/*
 * Gets told when an inbox item is bound to a list row (onShow) or leaves a recycled row (onHide).
 */
package com.cynevia.darioandroid.slidingpane.notifications.list;

import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;

public interface ItemVisibilityChangeListener {
    void onShow(InboxItem inboxItem);
    void onHide(InboxItem inboxItem);
}
