package com.cynevia.darioandroid.fragments.chat;

import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.twillio.TwilioApiGateway;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

/**
 * Sums the unread messages of all the user's chat channels while the chat is up.
 */
public class ChannelsUnconsumedMessagesHolder {

    private final BehaviorSubject<Long> mUnconsumedForAllChannels = BehaviorSubject.create(0L);
    private Subscription mSubscription;

    public synchronized void start(final TwilioApiGateway gateway) {
        stop();
        mSubscription = gateway.getChatGroups()
                .switchMap(groups -> sumOfUnconsumed(gateway, groups))
                .subscribe(mUnconsumedForAllChannels::onNext,
                        throwable -> DarioUtils.logException("unconsumed messages count failed ", throwable));
    }

    private static Observable<Long> sumOfUnconsumed(TwilioApiGateway gateway, LinkedList<ChatGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return Observable.just(0L);
        }
        List<Observable<Long>> counts = new ArrayList<>();
        for (ChatGroup group : groups) {
            counts.add(gateway.getUnconsumesMessageForChannel(group));
        }
        return Observable.combineLatest(counts, values -> {
            long sum = 0;
            for (Object value : values) {
                sum += value == null ? 0 : (Long) value;
            }
            return sum;
        });
    }

    public synchronized void stop() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        mUnconsumedForAllChannels.onNext(0L);
    }

    public Observable<Long> getUnconsumesMessageForAllChannels() {
        return mUnconsumedForAllChannels.distinctUntilChanged();
    }
}
