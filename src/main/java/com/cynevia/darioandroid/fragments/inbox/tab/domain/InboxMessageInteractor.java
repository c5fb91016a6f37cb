/*
 * Keeps an in-memory cache of the user's inbox messages, keyed by id, and serves it to the inbox
 * tab. The constructor starts a full load from the data model. Once that load finishes or fails,
 * notifyOnReady emits and the interactor registers itself as the InboxUpdateListener for live
 * changes. Category and type queries wait on notifyOnReady, so they read the cache only after the
 * first load. registerForMessageUpdatesCategory exposes a ReplaySubject of add, change and delete
 * events, and read, click, delete and delivery marks go to the data model only for messages
 * present in the cache.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.domain;

import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.InboxTabCategory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxUpdateListener;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxMessageUtils;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.util.SubscriptionList;
import rx.subjects.BehaviorSubject;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;

public class InboxMessageInteractor implements inboxTabMvpContract.inboxTabInteractor, InboxUpdateListener {
    private final InboxMessageDataModel fbManager;

    /**
     * Replays every add, change and delete event to each subscriber, including events emitted
     * before it subscribed. A late subscriber therefore sees the whole history since construction.
     */
    private ReplaySubject<InboxMsgHolder> messageNotifier = ReplaySubject.create();
    private SubscriptionList subscriptionList = new SubscriptionList();
    /**
     * Cache of messages keyed by id. Entries are stored only while their deleted field is null,
     * and both the load and the live callbacks write to it.
     */
    private Map<String, InboxMessageEntity> savedMessages = new ArrayMap<>();
    /**
     * Emits once the first load ends, whether it succeeded or failed. As a BehaviorSubject it
     * hands its latest value to later subscribers, so queries made after the load are answered at
     * once.
     */
    private BehaviorSubject<Void> notifyOnReady = BehaviorSubject.create();
    /**
     * Collects the one-shot subscriptions made by the category and type queries.
     */
    CompositeSubscription allSubscriptions = new CompositeSubscription();

    /**
     * Loading begins during construction, so the data model must be usable by the time this object
     * is built.
     */
    public InboxMessageInteractor(InboxMessageDataModel fbManager) {
        this.fbManager = fbManager;
        startGettingMessagesFromDatabase();
    }

    private void startGettingMessagesFromDatabase() {
        getAllMessagesOfUser(new Callback<List<InboxMessageEntity>>() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(List<InboxMessageEntity> data) {
                // The data model gives null when the read is cancelled, so the load failed.
                if (data == null) {
                    onError(null);
                    return;
                }
                // Clears the cache before filling it, so the cache mirrors exactly the non-deleted
                // messages of this result.
                synchronized (this) {
                    savedMessages.clear();
                }
                // Each message is cached unless its deleted value is set, and each cached message
                // is then marked delivered.
                for (InboxMessageEntity incomingMessage : data) {
                    addNewMessageToListIfNotDeleted(incomingMessage);
                }
                // Queries waiting on ready run against the loaded snapshot first. Only after that
                // does the data model start sending live add, change and delete calls.
                notifyOnReady.onNext(null);
                fbManager.registerForNewMessages(InboxMessageInteractor.this);
            }

            @Override
            public void onError(String errorMessage) {
                // A failed load still signals ready and registers for updates, so waiting queries
                // receive whatever the cache holds instead of waiting forever.
                notifyOnReady.onNext(null);
                fbManager.registerForNewMessages(InboxMessageInteractor.this);
            }
        });
    }

    /**
     * Skips any message with a deleted value, even 0.
     */
    private void addNewMessageToListIfNotDeleted(InboxMessageEntity incomingMessage) {
        if (incomingMessage.deleted != null) {
            return;
        }
        synchronized (this) {
            savedMessages.put(incomingMessage.id, incomingMessage);
        }
        // Must come after the put, because markMessageAsDelivered reports to the data model only
        // for ids already in the cache.
        markMessageAsDelivered(incomingMessage);
    }


    @Override
    public void getAllMessagesOfUsersForType(final String type, final Callback<List<InboxMessageEntity>> callbackListener) {
        // The callback runs once, now if the load is done, or later when it finishes. The type
        // match ignores case.
        allSubscriptions.add(
                notifyOnReady().take(1).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        List<InboxMessageEntity> listToReturn = new ArrayList<InboxMessageEntity>();
                        synchronized (this) {
                            for (InboxMessageEntity inMessage : savedMessages.values()) {
                                if (inMessage.type.equalsIgnoreCase(type)) {
                                    listToReturn.add(inMessage);
                                }
                            }
                        }
                        // Sorting is skipped for an empty list, but the callback still receives
                        // that empty list.
                        if (listToReturn.size() > 0) {
                            InboxMessageUtils.sortInboxMessagesByDateTopToBottom(listToReturn);
                        }
                        callbackListener.onFinished(listToReturn);
                    }
                })
        );
    }

    @Override
    public void getAllMessagesOfUsersForCategory(final InboxTabCategory category, final Callback<List<InboxMessageEntity>> callbackListener) {
        allSubscriptions.add(
        notifyOnReady()
                .take(1)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        List<InboxMessageEntity> messagesForCategory = getMessagesForCategory(category);
                        InboxMessageUtils.sortInboxMessagesByDateTopToBottom(messagesForCategory);
                        callbackListener.onFinished(messagesForCategory);
                    }
                })
        );
    }

    @Override
    public rx.Observable<InboxMsgHolder> registerForMessageUpdatesCategory(final InboxTabCategory category) {
        return messageNotifier.
                asObservable()
                .filter(new Func1<InboxMsgHolder, Boolean>() {
                    @Override
                    public Boolean call(InboxMsgHolder inboxMessageDbHolder) {
                        return inboxMessageDbHolder.entity.category.equalsIgnoreCase(category.name());
                    }
                });
    }

    @Override
    public void deleteItem(String itemId) {
        if (savedMessages.get(itemId) == null) {
            return;
        }
        fbManager.deleteItem(savedMessages.get(itemId));
    }

    @Override
    public void markMessageAsRead(String id) {
        //make deleted check
        if (!savedMessages.containsKey(id)) {
            //message may not be added to the db yet
            return;
        }
        //mark message only as read if not deleted
        fbManager.markMessageAsRead(savedMessages.get(id));
    }

    @Override
    public void markMessageAsClicked(String id) {
        if (!savedMessages.containsKey(id)) {
            //message may not be added to the db yet
            return;
        }
        InboxMessageEntity item = savedMessages.get(id);
        // A click is sent only while the message counts as unclicked, meaning clicked is null or
        // not positive. For example, clicked = 0 is sent, but any positive value is not.
        if (item.clicked == null || item.clicked <= 0) {
            fbManager.markMessageAsClicked(id);
        }
    }

    @Override
    public InboxMessageEntity getMessageOfId(String id) {
        if (!savedMessages.containsKey(id)) {
            //message may not be added to the db yet
            return null;
        }
        return savedMessages.get(id);
    }

    @Override
    public void onMessageAdded(InboxMessageEntity inboxMessageListModel) {
        //check if only new messages are to be added
        if (savedMessages.get(inboxMessageListModel.id) == null) {
            //check if not deleted on server
            if (inboxMessageListModel.deleted != null) {
                return;
            }
            //only neeed newly added messages
            addNewMessageToListIfNotDeleted(inboxMessageListModel);
            messageNotifier.onNext(new InboxMsgHolder(inboxMessageListModel, InboxMsgHolder.ACTION_IN_DB.ADDED));
        }
    }

    @Override
    public void onMessageChanged(InboxMessageEntity inboxMessageListModel) {
        if (inboxMessageListModel.deleted != null) {
            onMessageDeleted(inboxMessageListModel);
            return;
        }
        synchronized (this) {
            savedMessages.put(inboxMessageListModel.id, inboxMessageListModel);
        }
        messageNotifier.onNext(new InboxMsgHolder(inboxMessageListModel, InboxMsgHolder.ACTION_IN_DB.CHANGED));
    }

    @Override
    public void onMessageDeleted(InboxMessageEntity inboxMessageListModel) {
        synchronized (this) {
            if (savedMessages.containsKey(inboxMessageListModel.id)) {
                savedMessages.remove(inboxMessageListModel.id);
                messageNotifier.onNext(new InboxMsgHolder(inboxMessageListModel, InboxMsgHolder.ACTION_IN_DB.DELETED));
            }
        }
    }


    /**
     * Stamps delivered with the current epoch seconds when it is unset, then tells the data model
     * if the id is cached. A message that already has a delivered value is left as it is.
     */
    private void markMessageAsDelivered(InboxMessageEntity incomingMessage) {
        if (incomingMessage.delivered != null) {
            return;
        }

        //update and save them
        incomingMessage.delivered = TimeUtils.getEpocTimeInSeconds(System.currentTimeMillis());
        //inform firebase that the message has been delivered
        if (savedMessages.containsKey(incomingMessage.id)) {
            fbManager.markMessageAsDelivered(incomingMessage);
        }
    }


    /**
     * Exposes the ready subject as an Observable, so query code subscribes to it but does not emit
     * on it.
     */
    private Observable<Void> notifyOnReady() {
        return notifyOnReady;
    }

    @NonNull
    private List<InboxMessageEntity> getMessagesForCategory(InboxTabCategory category) {
        List<InboxMessageEntity> listToReturn = new ArrayList<InboxMessageEntity>();
        synchronized (this) {
            for (InboxMessageEntity inMessage : savedMessages.values()) {
                //check if the type matches the category
                if (inMessage.category.equalsIgnoreCase(category.name())) {
                    listToReturn.add(inMessage);
                }
            }
        }
        return listToReturn;
    }

    /**
     * Delegates the full load to the data model, which passes null to onFinished when the read is
     * cancelled.
     */
    private void getAllMessagesOfUser(Callback<List<InboxMessageEntity>> callback) {
        fbManager.getAllMessagesOfUser(callback);
    }
}
