/*
 * Immutable event carrying one tag string, set once in the constructor.
 */
package com.cynevia.darioandroid.fragments.entry.eventBusEvents;

public final class TagsAddedEvent {
    public final String tag;

    public TagsAddedEvent(final String tag) {
        this.tag = tag;
    }
}
