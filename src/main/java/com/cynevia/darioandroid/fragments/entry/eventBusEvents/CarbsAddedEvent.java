/*
 * Empty event class; subscribers can react only to its type.
 */
package com.cynevia.darioandroid.fragments.entry.eventBusEvents;

public final class CarbsAddedEvent {
}
