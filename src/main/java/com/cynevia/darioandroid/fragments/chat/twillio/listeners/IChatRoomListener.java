package com.cynevia.darioandroid.fragments.chat.twillio.listeners;

import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatMember;
import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatMessage;

/**
 * Hears about the messages and members of one chat room.
 */
public interface IChatRoomListener {

    void onChatMessageAdded(ChatMessage message);

    void onChatMessageUpdated(ChatMessage message);

    void onChatMessageDeleted(ChatMessage message);

    void onMemberAdded(ChatMember member);

    void onMemberUpdated(ChatMember member);

    void onMemberDeleted(ChatMember member);

    void onTypingStarted(ChatMember member);

    void onTypingEnded(ChatMember member);

    void onSynchronizationChanged(ChatGroup group, ChatGroup.SYNC_CHANGED syncChanged);

    void onNewUnconsumedMessages(Long count);
}
