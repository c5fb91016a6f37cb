/*
 * Measurement event with no fields of its own; it serializes exactly as DarioEventMeasurement
 * does.
 */
package com.cynevia.darioandroid.database.event;

public class DarioEventComboCarbsConsumption extends DarioEventMeasurement {
    public DarioEventComboCarbsConsumption() {
        super();
    }
}
