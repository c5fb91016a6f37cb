/*
 * Generic one-method callback that is handed each new value of type T.
 */
package com.cynevia.darioandroid.utils;

public interface UpdateListener<T> {
    public void onUpdate(T val);
}
