/*
 * Empty event class with no payload; its type alone identifies it.
 */
package com.cynevia.darioandroid.fragments.statistics.eventBusEvents;

public final class OpenStatisticsCategoryEvent {
}
