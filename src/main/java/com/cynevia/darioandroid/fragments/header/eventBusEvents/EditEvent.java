/*
 * Holds one edit phase, start, save or cancel, chosen by the constructor argument.
 */
package com.cynevia.darioandroid.fragments.header.eventBusEvents;

public final class EditEvent {

    public enum EditType {
        CANCEL,
        SAVE,
        START,
    }

    public final EditType type;

    public EditEvent(EditType type) {
        this.type = type;
    }
}
