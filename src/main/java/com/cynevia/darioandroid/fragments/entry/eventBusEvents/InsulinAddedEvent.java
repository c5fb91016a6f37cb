/*
 * Event whose one public field, the medication type string, is fixed at construction.
 */
package com.cynevia.darioandroid.fragments.entry.eventBusEvents;

public final class InsulinAddedEvent {

    public final String medicationType;

    public InsulinAddedEvent(final String medicationType) {
        this.medicationType = medicationType;
    }

}
