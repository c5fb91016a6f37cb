/*
 * One row of the chat-room list: either a message, or a time divider that holds only a timestamp.
 * getType picks the row kind from hasChatMessage, which only the message constructor sets. Message
 * rows compare by their message. Divider rows compare by timestamp.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import org.joda.time.DateTime;

class ChatListTimedObject {
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_TIME_DIVIDER = 1;
    DateTime timeStamp;
    boolean hasChatMessage;
    ChatMessage chatMsg;
    boolean isMine;




    public ChatListTimedObject(DateTime timeStampOfDivider){
        this.timeStamp = timeStampOfDivider;
    }
    public ChatListTimedObject(ChatMessage chatMsg,boolean isMine){
        this.hasChatMessage = true;
        // A message row takes its time from the message, so the message timestamp must not be
        // null.
        this.timeStamp = new DateTime(chatMsg.getmTimeStamp());
        this.isMine = isMine;
        this.chatMsg = chatMsg;
    }

    public int getType(){
        //If it has a ChatMessage then it has a TYPE_MESSAGE else it's a divider
        return hasChatMessage?TYPE_MESSAGE:TYPE_TIME_DIVIDER;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatListTimedObject)) return false;

        ChatListTimedObject timedObject = (ChatListTimedObject) o;

        // Two message rows are equal when their messages have the same index, even if their
        // timestamps or isMine differ.
        if (hasChatMessage) {
            return chatMsg.equals(timedObject.chatMsg);
        }
        return  timeStamp.equals(timedObject.timeStamp);
    }
    @Override
    public int hashCode() {
        int result = timeStamp.hashCode();
        // Message rows mix the message hash into the timestamp hash. Dividers only multiply the
        // timestamp hash by 31.
        result = hasChatMessage ? 31 * result + chatMsg.hashCode(): 31 * result;

        return result;
    }

}
