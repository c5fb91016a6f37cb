/*
 * Holds the glucose range settings and the hypo and hyper alert levels recorded with a glucose
 * measurement. Each field is stored in JSON under the short key given by @SerializedName instead
 * of its Java name. Java fields can therefore be renamed safely, but changing a key changes the
 * stored format. Only the two alert levels have setters; the factory fills the lists directly.
 */
package com.cynevia.darioandroid.metadata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MetadataRanges {
    /**
     * Each list comes from the caller with no check on its size or order. The getters return the
     * stored list itself, so a caller that changes it changes this object.
     */
    @SerializedName("apor")
    ArrayList<Float> postMealPropertyRangeExtremumsArray;
    @SerializedName("aprr")
    ArrayList<Float> preMealPropertyRangeExtremumsArray;
    @SerializedName("abtr")
    ArrayList<Float> bedTimePropertyRangeExtremumsArray;
    @SerializedName("agtr")
    ArrayList<Float> generalRangePropertyRangeExtremumsArray;
    @SerializedName("aftr")
    ArrayList<Float> fastingPropertyRangeExtremumsArray;
    /**
     * Boxed Float, so a level can be null and is then left out of the JSON. The factory sets both
     * levels from primitive float arguments.
     */
    @SerializedName("flga")
    Float hypoAlertLevel;
    @SerializedName("fuga")
    Float hyperAlertLevel;

    public ArrayList<Float> getPreMealPropertyRangeExtremumsArray() {
        return preMealPropertyRangeExtremumsArray;
    }

    public ArrayList<Float> getPostMealPropertyRangeExtremumsArray() {
        return postMealPropertyRangeExtremumsArray;
    }

    public ArrayList<Float> getBedTimePropertyRangeExtremumsArray() {
        return bedTimePropertyRangeExtremumsArray;
    }

    public ArrayList<Float> getGeneralRangePropertyRangeExtremumsArray() {
        return generalRangePropertyRangeExtremumsArray;
    }

    public ArrayList<Float> getFastingPropertyRangeExtremumsArray() {
        return fastingPropertyRangeExtremumsArray;
    }

    public Float getHypoAlertLevel() {
        return hypoAlertLevel;
    }

    public void setHypoAlertLevel(Float hypoAlertLevel) {
        this.hypoAlertLevel = hypoAlertLevel;
    }

    public Float getHyperAlertLevel() {
        return hyperAlertLevel;
    }

    public void setHyperAlertLevel(Float hyperAlertLevel) {
        this.hyperAlertLevel = hyperAlertLevel;
    }

}
