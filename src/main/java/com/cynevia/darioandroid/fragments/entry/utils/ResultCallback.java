/*
 * Single-method callback that receives the finished result of an asynchronous lookup.
 */
package com.cynevia.darioandroid.fragments.entry.utils;

public interface ResultCallback<T> {
    public void onResult(T result);
}
