package com.cynevia.darioandroid.fragments.inbox.utils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.InboxTabCategory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMsgHolder;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Counts the logged-in user's unread inbox notifications and messages and tells its observers
 * whenever a count changes. Opening the notifications tab marks its notifications read.
 */
public class InboxCountController {

    private final List<InboxCountChangeObserver> mObservers = new CopyOnWriteArrayList<>();
    private final Map<InboxTabCategory, Map<String, InboxMessageEntity>> mMessages = new EnumMap<>(InboxTabCategory.class);
    private final List<Subscription> mSubscriptions = new ArrayList<>();
    private inboxTabMvpContract.inboxTabInteractor mInteractor;

    public void addUnreadInboxCountObserver(InboxCountChangeObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        start();
        notifyObserver(observer);
    }

    public void removeUnreadInboxCountObserver(InboxCountChangeObserver observer) {
        mObservers.remove(observer);
    }

    public void handleInboxNotificationsTabEntered() {
        if (mInteractor == null) {
            return;
        }
        for (InboxMessageEntity message : getMessages(InboxTabCategory.NOTIFICATIONS).values()) {
            if (InboxUtils.isMessageUnread(message)) {
                mInteractor.markMessageAsRead(message.id);
            }
        }
    }

    public void handleInboxMessagesTabEntered() {
        notifyObservers();
    }

    /**
     * Forgets the counts and stops following the inbox, as at logout.
     */
    public void clear() {
        for (Subscription subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
        mSubscriptions.clear();
        mMessages.clear();
        mInteractor = null;
        notifyObservers();
    }

    private void start() {
        if (mInteractor != null) {
            return;
        }
        UserStateHolder userState = Dario.getInstance().getAppComponent().getUserStateManager();
        if (!userState.isUserLoggedIn() || userState.getUserComponent() == null) {
            return;
        }
        mInteractor = userState.getUserComponent().getInboxModel();
        for (final InboxTabCategory category : InboxTabCategory.values()) {
            mInteractor.getAllMessagesOfUsersForCategory(category, new Callback<List<InboxMessageEntity>>() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onFinished(List<InboxMessageEntity> messages) {
                    Map<String, InboxMessageEntity> byId = getMessages(category);
                    for (InboxMessageEntity message : messages) {
                        if (message.id != null) {
                            byId.put(message.id, message);
                        }
                    }
                    notifyObservers();
                }

                @Override
                public void onError(String errorText) {
                }
            });
            mSubscriptions.add(mInteractor.registerForMessageUpdatesCategory(category)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(holder -> onMessageUpdate(category, holder)));
        }
    }

    private void onMessageUpdate(InboxTabCategory category, InboxMsgHolder holder) {
        InboxMessageEntity message = holder.entity;
        if (message == null || message.id == null) {
            return;
        }
        if (holder.actionINDB == InboxMsgHolder.ACTION_IN_DB.DELETED) {
            getMessages(category).remove(message.id);
        } else {
            getMessages(category).put(message.id, message);
        }
        notifyObservers();
    }

    private synchronized Map<String, InboxMessageEntity> getMessages(InboxTabCategory category) {
        Map<String, InboxMessageEntity> messages = mMessages.get(category);
        if (messages == null) {
            messages = new ConcurrentHashMap<>();
            mMessages.put(category, messages);
        }
        return messages;
    }

    private int countUnread(InboxTabCategory category) {
        int count = 0;
        for (InboxMessageEntity message : getMessages(category).values()) {
            if (InboxUtils.isMessageUnread(message)) {
                count++;
            }
        }
        return count;
    }

    private void notifyObservers() {
        for (InboxCountChangeObserver observer : mObservers) {
            notifyObserver(observer);
        }
    }

    private void notifyObserver(InboxCountChangeObserver observer) {
        int notifications = countUnread(InboxTabCategory.NOTIFICATIONS);
        int messages = countUnread(InboxTabCategory.MESSAGES);
        observer.onUnreadMessageCountChange(notifications, messages, notifications + messages);
    }
}
