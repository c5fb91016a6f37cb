package com.cynevia.darioandroid.rest.tool;

/**
 * CallBack for rest requests
 * @param <T> - Data model to be return as a response product
 */
public interface RestCallback<T> {
    /**
     * Deliver handler
     */
    void done(T t);
}
