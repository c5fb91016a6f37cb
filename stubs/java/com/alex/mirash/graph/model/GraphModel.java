/*
 * Stand-in for the graph library's GraphModel (com.alex.mirash.graph; not served by any registry):
 * the time and value ranges, the points, the optional goal value and the time labels of a graph,
 * and its width in pixels (the screen-dependent part, worked out by the controller from the params).
 */
package com.alex.mirash.graph.model;

import java.util.ArrayList;
import java.util.List;

public class GraphModel {
    private long startTime;
    private long finishTime;
    private float minValue;
    private float maxValue;
    private Float goalValue;
    private final List<ValueModel> values = new ArrayList<>();
    private final List<TimeModel> timeLabels = new ArrayList<>();
    private float width;

    public void setTimeInterval(long startTime, long finishTime) {
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setValuesInterval(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }

    public Float getGoalValue() {
        return goalValue;
    }

    public void addValue(ValueModel value) {
        values.add(value);
    }

    public List<ValueModel> getValues() {
        return values;
    }

    public void addTimeLabel(TimeModel label) {
        timeLabels.add(label);
    }

    public List<TimeModel> getTimeLabels() {
        return timeLabels;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void clearScreenDependentData() {
        width = 0;
    }
}
