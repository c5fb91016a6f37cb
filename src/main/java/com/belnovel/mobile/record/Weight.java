package com.belnovel.mobile.record;

import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * A body weight reading in kilograms.
 */
public class Weight extends Record {

    private BigDecimal weight;

    public Weight(Peripheral peripheral) {
        super(peripheral, RecordType.Weight);
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }
}
