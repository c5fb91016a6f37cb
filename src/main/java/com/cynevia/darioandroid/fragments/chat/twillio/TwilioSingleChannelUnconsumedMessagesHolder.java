package com.cynevia.darioandroid.fragments.chat.twillio;

import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatMessage;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Counts the unread messages of one channel: each added message adds one, marking the channel
 * read sets the count to zero.
 */
class TwilioSingleChannelUnconsumedMessagesHolder {

    private final String channelName;
    private final BehaviorSubject<Long> unconsumed;

    TwilioSingleChannelUnconsumedMessagesHolder(String channelName, long unconsumedCount) {
        this.channelName = channelName;
        this.unconsumed = BehaviorSubject.create(Math.max(0L, unconsumedCount));
    }

    String getChannelName() {
        return channelName;
    }

    Observable<Long> getUnconsumesMessageForChannel() {
        return unconsumed.distinctUntilChanged();
    }

    Long getCurentUnconsumesMessageForChannel() {
        return unconsumed.getValue();
    }

    synchronized void onMessageAdded(ChatMessage message) {
        unconsumed.onNext(unconsumed.getValue() + 1);
    }

    synchronized void setAllMessageConsumedForChannel() {
        unconsumed.onNext(0L);
    }
}
