/*
 * Stand-in for the graph library's ValueModel (com.alex.mirash.graph; not served by any registry):
 * one point of the graph, a value at a time.
 */
package com.alex.mirash.graph.model;

public class ValueModel {
    private final long time;
    private final float value;

    public ValueModel(long time, float value) {
        this.time = time;
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public float getValue() {
        return value;
    }
}
