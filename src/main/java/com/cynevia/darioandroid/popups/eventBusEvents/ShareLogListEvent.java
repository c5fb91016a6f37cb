/*
 * Event that carries a requested share format string in a public, mutable field.
 */
package com.cynevia.darioandroid.popups.eventBusEvents;

public class ShareLogListEvent {

    public String format;

    public ShareLogListEvent(String format) {
        this.format = format;
    }
}
