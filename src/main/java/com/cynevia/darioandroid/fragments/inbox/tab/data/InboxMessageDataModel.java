package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMsgHolder;

import java.util.List;

import rx.Observable;

/**
 * Access to the logged-in user's inbox. One-shot reads answer through callbacks, and live updates
 * come through listeners or observables.
 */
public interface InboxMessageDataModel {

    /**
     *  get an update when a new message is added for an user
     *
     * @param inboxUpdateListener listener for update
     */
    void registerForNewMessages(InboxUpdateListener inboxUpdateListener);

    /**
     * stop getting updates for new messages for an user
     *
     * @param inboxUpdateListener listener to remove
     */

    void unregisterFromMessages(InboxUpdateListener inboxUpdateListener);

    /**
     * Retrieves all messages from firebase for the current logged in user.
     *
     * @param dataListener the callback from which the result is returned to the view
     */

    void getAllMessagesOfUser(Callback<List<InboxMessageEntity>> dataListener);

    /**
     * Gets the updated list from firebase but only for a given message type
     *
     * @param messageType the message type to fetch the updates for
     * @return observable of message updates
     */

    Observable<InboxMsgHolder> getMessageUpdatedFromUserForType(String messageType);



    /**
     * The entity must carry the id set when it was read from the database, because the constructor
     * never sets it.
     */
    void deleteItem(InboxMessageEntity messageEntity);

    void markMessageAsRead(InboxMessageEntity messageEntity);

    /**
     * Takes only the id, because the stored clicked time is always the current time.
     */
    void markMessageAsClicked(String messageId);

    void markMessageAsDelivered(InboxMessageEntity messageEntity);
}
