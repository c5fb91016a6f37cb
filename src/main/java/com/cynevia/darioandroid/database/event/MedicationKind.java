/*
 * Lists the insulin kinds, each with a lowercase wire string and a resource key for its display
 * name.
 */
package com.cynevia.darioandroid.database.event;

public enum MedicationKind {
    BOLUS("bolus") {
        @Override
        public String getNameKey() {
            return "QDEBolusTitle";
        }
    },
    BASAL("basal") {
        @Override
        public String getNameKey() {
            return "QDEBasalTitle";
        }
    };

    private String type;

    MedicationKind(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }

    public static MedicationKind fromString(String text) {
        if (text != null) {
            try {
                // Matches on the constant name after uppercasing, so "Bolus" gives BOLUS. Null or
                // unknown text returns null instead of throwing.
                return MedicationKind.valueOf(text.toUpperCase());
            } catch (IllegalArgumentException e) {
                // unknown kind: fall through to null
            }
        }
        return null;
    }

    public abstract String getNameKey();
}
