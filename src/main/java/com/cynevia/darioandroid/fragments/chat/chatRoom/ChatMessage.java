/*
 * Holds one chat message: its body, time, author identity, display name and position index in the
 * channel. Every field except the author's display name is final, so only the name can be set
 * after construction. Two messages are equal when their indexes are equal. The hash is built from
 * the index alone, so messages with the same index behave as one key in hashed collections.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import java.util.Date;

public class ChatMessage {
    private final String mMessageBody;
    private final Date mTimeStamp;
    private String mAuthorFriendlyName;
    private final String mAuthorIdentity;
    private final long mMessageIndex;

    public String getMessageBody() {
        return mMessageBody;
    }

    public Date getmTimeStamp() {
        return mTimeStamp;
    }

    public String getmAuthorFriendlyName() {
        return mAuthorFriendlyName;
    }

    public ChatMessage(String messageBody, Date timeStamp, String authorFriendlyName, String mAuthorIdentity, long mMessageIndex) {

        this.mMessageBody = messageBody;
        this.mTimeStamp = timeStamp;
        this.mAuthorFriendlyName = authorFriendlyName;
        this.mAuthorIdentity = mAuthorIdentity;
        this.mMessageIndex = mMessageIndex;
    }

    public void setmAuthorFriendlyName(String mAuthorFriendlyName) {
        this.mAuthorFriendlyName = mAuthorFriendlyName;
    }

    public String getmAuthorIdentity() {
        return mAuthorIdentity;
    }

    public long getmMessageIndex() {
        return mMessageIndex;
    }
    @Override
    public String toString(){
        // Shows only the body, time and display name. The author identity and index are left out.
        return "ChatMessage{mMessageBody='"+mMessageBody+"', mTimeStamp="+mTimeStamp+", mAuthorFriendlyName='"+mAuthorFriendlyName+"'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessage chatMessage = (ChatMessage) o;

        // Body, time and author are ignored here.
        return mMessageIndex == chatMessage.mMessageIndex;
    }

    @Override
    public int hashCode() {
        // Folds the long index into an int by XORing its high 32 bits into its low 32 bits. For
        // example, index 5 gives 5, and index 4294967297 (2^32+1) gives 1^1 in the low bits, so 0.
        return (int) (mMessageIndex ^ (mMessageIndex >>> 32));
    }
}
