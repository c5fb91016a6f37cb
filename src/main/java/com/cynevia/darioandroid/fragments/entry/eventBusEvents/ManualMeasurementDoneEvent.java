/*
 * Empty event class carrying no data; unlike the others, it is not final.
 */
package com.cynevia.darioandroid.fragments.entry.eventBusEvents;

public class ManualMeasurementDoneEvent {
}
