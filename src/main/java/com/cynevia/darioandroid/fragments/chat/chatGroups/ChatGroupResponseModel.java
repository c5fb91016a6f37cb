package com.cynevia.darioandroid.fragments.chat.chatGroups;

/**
 * A chat group together with what happened to it.
 */
public class ChatGroupResponseModel {

    public enum ChatGroupAction {
        ADDED, UPDATED, DELETED
    }

    /**
     * Why a group changed, in the order of the chat service's channel update reasons.
     */
    public enum ChatGroupUpdateReason {
        ATTRIBUTES, FRIENDLY_NAME, UNIQUE_NAME, STATUS, LAST_MESSAGE, LAST_CONSUMED_MESSAGE_INDEX, UNKNOWN;

        public static ChatGroupUpdateReason fromInt(int value) {
            ChatGroupUpdateReason[] values = values();
            return value >= 0 && value < values.length - 1 ? values[value] : UNKNOWN;
        }
    }

    private final ChatGroup chatGroup;
    private final ChatGroupAction action;

    public ChatGroupResponseModel(ChatGroup chatGroup, ChatGroupAction action) {
        this.chatGroup = chatGroup;
        this.action = action;
    }

    public ChatGroup getChatGroup() {
        return chatGroup;
    }

    public ChatGroupAction getAction() {
        return action;
    }
}
