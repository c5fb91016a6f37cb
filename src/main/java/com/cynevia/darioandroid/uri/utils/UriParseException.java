/*
 * Checked exception with a message, thrown by UriParser on rejected input.
 */
package com.cynevia.darioandroid.uri.utils;

public class UriParseException extends Exception {

    public UriParseException(String message) {
        super(message);
    }
}
