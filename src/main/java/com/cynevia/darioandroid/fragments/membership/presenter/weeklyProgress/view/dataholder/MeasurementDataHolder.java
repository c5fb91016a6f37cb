/*
 * Holds one glucose measurement's display fields for the weekly progress view. These are a
 * timestamp, the value text, its units, a reference text and a GlucoseUtils.Status, each with a
 * plain getter and setter and no validation.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder;

import com.cynevia.darioandroid.utils.GlucoseUtils;

public class MeasurementDataHolder {
    private long time;
    /**
     * Starts as an empty string rather than null, so the value can be shown before setValue is
     * called. Units and reference have no such default and stay null until set.
     */
    private CharSequence value = "";

    private CharSequence units;
    private CharSequence reference;

    private GlucoseUtils.Status status;

    public CharSequence getValue() {
        return value;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }

    public CharSequence getUnits() {
        return units;
    }

    public void setUnits(CharSequence units) {
        this.units = units;
    }

    public GlucoseUtils.Status getStatus() {
        return status;
    }

    public void setStatus(GlucoseUtils.Status status) {
        this.status = status;
    }

    public CharSequence getReference() {
        return reference;
    }

    public void setReference(CharSequence reference) {
        this.reference = reference;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
