package com.cynevia.darioandroid.fragments.chat.twillio.listeners;

import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroupResponseModel;
import com.twilio.chat.ChatClient;

/**
 * Hears about changes to the user's chat groups and to the chat connection.
 */
public interface IChatGroupsListener {

    void onChatGroupUpdated(ChatGroup group, ChatGroupResponseModel.ChatGroupUpdateReason reason);

    void onClientSynchronization(ChatClient.SynchronizationStatus status);

    void onConnectionStateChange(ChatClient.ConnectionState state);
}
