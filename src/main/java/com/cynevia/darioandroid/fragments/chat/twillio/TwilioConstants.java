/*
 * Holds chat constants: the deep-link URI, the intent extra key for a channel SID, and a message
 * count of 20.
 */
package com.cynevia.darioandroid.fragments.chat.twillio;

public class TwilioConstants {
    public static final String DEEP_LINK = "lsi-dario://main/chat";
    public static final String EXTRA_CHANNEL_SID_KEY = "extra_channel_sid";
    public static final int NUM_MESSAGES_TOLOAD = 20;
}
