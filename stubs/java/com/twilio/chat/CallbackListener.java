/*
 * Stand-in for com.twilio.chat.CallbackListener (Twilio chat SDK, not served by any registry):
 * the result of an asynchronous chat call, delivered on the main looper.
 */
package com.twilio.chat;

public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
    }
}
