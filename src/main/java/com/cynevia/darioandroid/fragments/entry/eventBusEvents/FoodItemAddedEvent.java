/*
 * Empty event class carrying no data; only its type distinguishes it.
 */
package com.cynevia.darioandroid.fragments.entry.eventBusEvents;

public final class FoodItemAddedEvent {
}
