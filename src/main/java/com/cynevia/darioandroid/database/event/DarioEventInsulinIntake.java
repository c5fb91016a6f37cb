/*
 * Adds an insulin amount, a free-text medication type and a MedicationKind to a measurement event.
 * toJson leaves out the amount and the kind when they are null. A medication type is always
 * present in the output, defaulting to MedicationType.OTHER.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.utils.DarioUtils;

public class DarioEventInsulinIntake extends DarioEventMeasurement {
    private Float insulineUnits;
    private String medicationType;
    private MedicationKind medicationKind;


    public DarioEventInsulinIntake() {
    }

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = super.toJson(masterAppId);

        if (insulineUnits != null) {
            ret.addProperty("insulineUnitsValue", DarioUtils.floatToStringNoRound(insulineUnits));
        }

        if (medicationType != null) {
            ret.addProperty("medicationType", medicationType);
        } else {
            // A missing type is written as OTHER, so the "medicationType" key is present in every
            // serialized insulin event.
            ret.addProperty("medicationType", MedicationType.OTHER.toString());
        }

        if (medicationKind != null) {
            ret.addProperty("medicationKind", medicationKind.toString());
        }

        return ret;
    }

    public Float getInsulineUnits() {
        return insulineUnits;
    }

    public void setInsulineUnits(Float insulineUnits) {
        this.insulineUnits = insulineUnits;
    }

    public String getMedicationType() {
        return medicationType;
    }

    public void setMedicationType(String medicationType) {
        this.medicationType = medicationType;
    }

    /**
     * Converts the name with MedicationKind.fromString; the field takes whatever that call
     * returns.
     */
    public void setMedicationKind(String medicationKindName) {
        medicationKind = MedicationKind.fromString(medicationKindName);
    }

    /**
     * Overload used by DarioEventFactory, which already holds the enum value.
     */
    public void setMedicationKind(MedicationKind medicationKind) {
        this.medicationKind = medicationKind;
    }

    public MedicationKind getMedicationKind() {
        return medicationKind;
    }
}
