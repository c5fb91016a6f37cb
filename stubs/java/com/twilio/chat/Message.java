/*
 * Stand-in for com.twilio.chat.Message (Twilio chat SDK, not served by any registry): one message
 * of a channel of the in-process chat service; indexes count from 0 in each channel.
 */
package com.twilio.chat;

import java.util.Date;

public class Message {

    public enum UpdateReason {
        BODY, ATTRIBUTES
    }

    /** What sendMessage is to send. */
    public static class Options {
        String body;

        Options() {
        }

        public Options withBody(String body) {
            this.body = body;
            return this;
        }
    }

    private final String channelSid;
    private final long index;
    private final String author;
    private final String body;
    private final Date timestamp;

    Message(String channelSid, long index, String author, String body, Date timestamp) {
        this.channelSid = channelSid;
        this.index = index;
        this.author = author;
        this.body = body;
        this.timestamp = timestamp;
    }

    public static Options options() {
        return new Options();
    }

    String getChannelSid() {
        return channelSid;
    }

    public long getMessageIndex() {
        return index;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return body;
    }

    public Date getTimeStampAsDate() {
        return new Date(timestamp.getTime());
    }
}
