package com.belnovel.mobile.record;

import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * A blood glucose reading, in the unit it was taken in.
 */
public class Diabetes extends Record {

    private BigDecimal bloodGlucose;
    private Unit.Glucose unit = Unit.Glucose.MGDL;

    public Diabetes(Peripheral peripheral) {
        super(peripheral, RecordType.Diabetes);
    }

    public BigDecimal getBloodGlucose() {
        return bloodGlucose;
    }

    public void setBloodGlucose(BigDecimal bloodGlucose, Unit.Glucose unit) {
        this.bloodGlucose = bloodGlucose;
        this.unit = unit;
    }
}
