/*
 * Pairs a revision number, which may be null because it is an Integer, with the list of update
 * messages passed to ICheckUpdatesHandler.
 */
package com.cynevia.darioandroid.resource;

import java.util.ArrayList;

public class LocalizationUpdateMetadata {

    public final Integer revision;
    public final ArrayList<LocalizationUpdateMessage> messages;

    public LocalizationUpdateMetadata(Integer revision, ArrayList<LocalizationUpdateMessage> messages) {
        this.revision = revision;
        this.messages = messages;
    }
}
