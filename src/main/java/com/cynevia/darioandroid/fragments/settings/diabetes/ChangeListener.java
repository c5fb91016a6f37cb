/*
 * Generic callback told of a change, which receives the value held before it.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes;

public interface ChangeListener<T> {
    void onChanged(T oldValue);
}
