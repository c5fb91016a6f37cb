/*
 * Medication type values; the single constant OTHER prints as "other" through toString.
 */
package com.cynevia.darioandroid.database.event;

public enum MedicationType {

    OTHER("other");

    private String value = null;

    MedicationType(String description) {
        value = description;
    }

    @Override
    public String toString() {
        return value;
    }

}
