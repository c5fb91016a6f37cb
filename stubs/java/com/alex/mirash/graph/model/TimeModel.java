/*
 * Stand-in for the graph library's TimeModel (com.alex.mirash.graph; not served by any registry): a
 * label for the time axis under the interval it names.
 */
package com.alex.mirash.graph.model;

public class TimeModel {
    private final long startTime;
    private final long endTime;
    private final String label;

    public TimeModel(long startTime, long endTime, String label) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLabel() {
        return label;
    }
}
