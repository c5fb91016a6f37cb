package com.cynevia.darioandroid.utils;

/**
 * Callback for delivering a result
 */
public interface ResultCallback<T> {
    /**
     * Receives the delivered value of type T.
     */
    void onResult(T result);
}
