/*
 * Listener interface with a single no-argument callback, onEventTriggered.
 */
package com.cynevia.darioandroid.usage_reminders;

public interface TriggeredEventListener {
    void onEventTriggered();

}
