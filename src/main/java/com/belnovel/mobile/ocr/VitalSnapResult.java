package com.belnovel.mobile.ocr;

import java.math.BigDecimal;

/**
 * The value read from one camera frame, with the unit of the display.
 */
public class VitalSnapResult {

    private final BigDecimal value;
    private final String unit;

    VitalSnapResult(BigDecimal value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    BigDecimal getValue() {
        return value;
    }

    /**
     * Value and unit, separated by '#'.
     */
    @Override
    public String toString() {
        return value.toPlainString() + "#" + unit;
    }
}
