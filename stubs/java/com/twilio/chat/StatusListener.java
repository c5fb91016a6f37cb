/*
 * Stand-in for com.twilio.chat.StatusListener (Twilio chat SDK, not served by any registry): the
 * outcome of a chat call without a result, delivered on the main looper.
 */
package com.twilio.chat;

public abstract class StatusListener {

    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
    }
}
