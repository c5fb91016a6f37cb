/*
 * Declares the interfaces of the inbox tab's model-view-presenter split. A view takes a full
 * message list and single add, update and remove changes, a presenter follows start and stop, an
 * interactor supplies category- or type-based message lists and a stream of updates while acting
 * on messages by id, and a second presenter handles clicks on one message.
 */
package com.cynevia.darioandroid.fragments.inbox.tab;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.InboxTabCategory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMsgHolder;

import java.util.List;

import rx.Observable;

public interface inboxTabMvpContract {


    interface InboxTabMainView {

        /**
         * initList sets the whole list; the three methods below each apply one change to a single
         * message.
         */
        void initList(List<InboxMessageEntity> messageList);

        void addItemToList(InboxMessageEntity messageEntity);

        void updateItemInList(InboxMessageEntity messageEntity);

        void removeItemFromList(InboxMessageEntity messageEntity);

    }

    interface InboxTabPresenter {

        void onStart();

        void onStop();
    }


    /**
     * Its actions take message ids, while the data model's delete, read and delivered actions take
     * whole entities, so getMessageOfId links an id to its entity.
     */
    interface inboxTabInteractor {

        /**
         * convert the messages from firebase format to the desired format for the UI
         *
         * @param inboxTabCategory the tab category of the message
         * @return observable of message updates
         */
        Observable<InboxMsgHolder> registerForMessageUpdatesCategory(InboxTabCategory inboxTabCategory);


        void deleteItem(String messageId);


        InboxMessageEntity getMessageOfId(String messageId);


        void markMessageAsRead(String messageId);


        void markMessageAsClicked(String messageId);

        /**
         * Both list methods return their result through the callback rather than as a return
         * value.
         */
        void getAllMessagesOfUsersForCategory(InboxTabCategory category, Callback<List<InboxMessageEntity>> callback);

        void getAllMessagesOfUsersForType(String tabType, Callback<List<InboxMessageEntity>> callback);

    }



    interface InboxSingleMessagePresenter {

        void itemDeleteClicked(String messageId);

        void linkButtonClicked(String messageId, String link);

        void moreButtonClicked(String messageId);

        void messageClicked(String messageId);
    }
}
