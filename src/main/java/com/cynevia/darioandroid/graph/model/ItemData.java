/*
 * Holds one graph column: an optional value, its axis label and the two line endpoints prevY and
 * nextY, which stay null unless given or set later. A null value marks a week with no data.
 */
package com.cynevia.darioandroid.graph.model;

public class ItemData {

    private Float mValue;
    private String mAxisTitle;
    private Float mPrevY;
    private Float mNextY;

    /**
     * A column with a label and no value.
     */
    public ItemData(String axisTitle) {
        this(null, axisTitle);
    }

    public ItemData(Float value, String axisTitle) {
        this(value, axisTitle, null, null);
    }

    public ItemData(Float value, String axisTitle, Float prevY, Float nextY) {
        mValue = value;
        mAxisTitle = axisTitle;
        mPrevY = prevY;
        mNextY = nextY;
    }

    public String getAxisTitle() {
        return mAxisTitle;
    }

    public Float getValue() {
        return mValue;
    }

    public Float getPrevY() {
        return mPrevY;
    }

    public Float getNextY() {
        return mNextY;
    }

    public void setPrevY(Float prevY) {
        mPrevY = prevY;
    }

    public void setNextY(Float nextY) {
        mNextY = nextY;
    }

}
