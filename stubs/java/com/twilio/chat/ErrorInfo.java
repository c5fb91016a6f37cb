/*
 * Stand-in for com.twilio.chat.ErrorInfo (Twilio chat SDK, not served by any registry): why a
 * chat call failed.
 */
package com.twilio.chat;

public class ErrorInfo {

    private final int code;
    private final String message;

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo { code = " + code + ", message = " + message + " }";
    }
}
