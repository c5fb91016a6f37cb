package com.cynevia.darioandroid.fragments.chat;

/**
 * Chat login states that {@link ChatClientManager} reports.
 */
public enum LOGIN_STATE {
    LOGGED_OUT,
    IN_THE_PROCESS_OF_LOGGING_IN,
    LOGGED_IN,
    ERROR
}
