package com.cynevia.darioandroid.graph.model;

/**
 * The weekly values of a graph with the bounds of its value axis and an optional goal line.
 */
public class GraphData {

    private final ItemData[] items;
    private float minValue;
    private float maxValue;
    private Float goalValue;

    public GraphData(ItemData[] items) {
        this.items = items;
    }

    public ItemData[] getItems() {
        return items;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /** Null: the graph shows no goal line. */
    public Float getGoalValue() {
        return goalValue;
    }
}
