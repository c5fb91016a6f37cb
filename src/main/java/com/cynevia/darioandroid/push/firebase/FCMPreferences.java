/*
 * Declares two public string constants whose values serve as shared keys.
 */
package com.cynevia.darioandroid.push.firebase;

public class FCMPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
