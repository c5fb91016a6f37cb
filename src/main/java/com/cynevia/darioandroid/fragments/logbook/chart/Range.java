/*
 * Stores a pair of floats and returns them as a two-element array, first then second.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.util.Pair;

public class Range extends Pair<Float, Float> {

    public Range(Float first, Float second) {
        super(first, second);
    }

    public float [] getAsArray() {
        return new float[] {first, second};
    }
}
