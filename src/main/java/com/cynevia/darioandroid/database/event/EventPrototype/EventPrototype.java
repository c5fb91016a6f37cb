/*
 * Holds the class-name tag and UID shared by all event prototype subclasses.
 */
package com.cynevia.darioandroid.database.event.EventPrototype;

import com.cynevia.darioandroid.metadata.MetadataExtra;

public abstract class EventPrototype extends MetadataExtra {

    public String kEventPrototypeClassName;

    public String kEventPrototypeUID;
}
