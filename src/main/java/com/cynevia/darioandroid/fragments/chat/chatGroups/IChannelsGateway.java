/*
 * Loads the list of chat channels through a callback, and offers Observables for channel updates,
 * a channel's members and a limited number of its messages.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatMessage;

import java.util.LinkedList;

import rx.Observable;

public interface IChannelsGateway {

    interface LoadChannelListener{
        void onChannelsFinishedLoading(LinkedList<ChatGroupResponseModel> channels);
        void onError(String errorMessage);
    }
    /**
     * Delivers the result through the callback to either onChannelsFinishedLoading or onError.
     */
    void populateGroups(LoadChannelListener listener);
    Observable<ChatGroupResponseModel> notifyOnNewData();

    Observable<LinkedList<ChatMember>> getMembersOfGroup(String mGroupId);
    Observable<LinkedList<ChatMessage>> getMessagesOfGroup(int limit,String mGroupId);
}
