package com.belnovel.mobile.record;

import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * Blood pressure (mmHg), resting heart rate (beats per minute) and oxygen saturation (%); any of
 * them may be absent.
 */
public class Biometrics extends Record {

    private BigDecimal systolic;
    private BigDecimal diastolic;
    private BigDecimal restingHeartrate;
    private BigDecimal spo2;

    public Biometrics(Peripheral peripheral) {
        super(peripheral, RecordType.Biometrics);
    }

    public void setSystolic(BigDecimal systolic) {
        this.systolic = systolic;
    }

    public void setDiastolic(BigDecimal diastolic) {
        this.diastolic = diastolic;
    }

    public BigDecimal getRestingHeartrate() {
        return restingHeartrate;
    }

    public void setRestingHeartrate(BigDecimal restingHeartrate) {
        this.restingHeartrate = restingHeartrate;
    }

    public BigDecimal getSpo2() {
        return spo2;
    }

    public void setSpo2(BigDecimal spo2) {
        this.spo2 = spo2;
    }
}
