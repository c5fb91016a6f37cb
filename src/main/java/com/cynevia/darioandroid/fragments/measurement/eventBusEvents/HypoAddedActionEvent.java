/*
 * Empty final class with no fields, so an instance carries nothing beyond its type.
 */
package com.cynevia.darioandroid.fragments.measurement.eventBusEvents;

public final class HypoAddedActionEvent {
}
