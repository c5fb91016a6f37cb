/*
 * Immutable event object carrying a single enabled flag set at construction.
 */
package com.cynevia.darioandroid.fragments.settings.fitness.eventBusEvents;

public final class RunKeeperChangeStateEvent {
    public final boolean mEnabled;
    public RunKeeperChangeStateEvent(boolean enabled) {
        mEnabled = enabled;
    }
}
