package com.belnovel.mobile.record;

/**
 * Units of the values in records.
 */
public final class Unit {

    private Unit() {
    }

    public enum Glucose {
        MGDL, MMOLL
    }
}
