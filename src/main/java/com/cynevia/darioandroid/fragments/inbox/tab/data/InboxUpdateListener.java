/*
 * Callbacks a data source calls as single inbox messages are added, changed or deleted.
 * InboxMessageInteractor implements them to keep its cache and event stream in step.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

public interface InboxUpdateListener {
    void onMessageAdded(InboxMessageEntity inboxMessageListModel);

    void onMessageChanged(InboxMessageEntity inboxMessageListModel);

    void onMessageDeleted(InboxMessageEntity inboxMessageListModel);
}
