/*
 * Immutable carrier of one boolean result, set at construction and read through isResult.
 */
package com.cynevia.darioandroid.utils.contact.event;

public class DarioContactSaveEvent {

    private boolean result;

    public DarioContactSaveEvent(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
