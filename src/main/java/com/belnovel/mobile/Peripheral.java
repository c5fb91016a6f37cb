package com.belnovel.mobile;

import java.io.Serializable;

/**
 * A measuring device the library can take readings from.
 */
public class Peripheral implements Serializable {

    /**
     * The kinds of device, each with the name shown to the user.
     */
    public enum PeripheralType {
        GlucoseMeter("Glucose Meter"),
        BloodPressure("Blood Pressure Monitor"),
        PulseOximeter("Pulse Oximeter"),
        WeightScale("Weight Scale");

        private final String displayName;

        PeripheralType(String displayName) {
            this.displayName = displayName;
        }
    }

    private final int peripheralID;
    private final String name;
    private final PeripheralType type;

    public Peripheral(int peripheralID, String name, PeripheralType type) {
        this.peripheralID = peripheralID;
        this.name = name;
        this.type = type;
    }

    public int getPeripheralID() {
        return peripheralID;
    }

    public String getName() {
        return name;
    }

    public PeripheralType getType() {
        return type;
    }

    /**
     * The display name of the type, such as "Glucose Meter".
     */
    public String getPeripheralType() {
        return type.displayName;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Peripheral) o).peripheralID == peripheralID;
    }

    @Override
    public int hashCode() {
        return peripheralID;
    }
}
