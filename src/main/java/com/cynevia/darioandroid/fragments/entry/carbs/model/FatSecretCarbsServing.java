package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One serving of a food as the food database describes it; every amount is kept as the text
 * it arrived in.
 */
public class FatSecretCarbsServing {

    @SerializedName("calcium")
    @Expose
    private String calcium;

    @SerializedName("calories")
    @Expose
    private String calories;

    @SerializedName("carbohydrate")
    @Expose
    private String carbohydrate;

    @SerializedName("cholesterol")
    @Expose
    private String cholesterol;

    @SerializedName("fat")
    @Expose
    private String fat;

    @SerializedName("fiber")
    @Expose
    private String fiber;

    @SerializedName("iron")
    @Expose
    private String iron;

    @SerializedName("measurement_description")
    @Expose
    private String measurementDescription;

    @SerializedName("metric_serving_amount")
    @Expose
    private String metricServingAmount;

    @SerializedName("metric_serving_unit")
    @Expose
    private String metricServingUnit;

    @SerializedName("monounsaturated_fat")
    @Expose
    private String monounsaturatedFat;

    @SerializedName("number_of_units")
    @Expose
    private String numberOfUnits;

    @SerializedName("polyunsaturated_fat")
    @Expose
    private String polyunsaturatedFat;

    @SerializedName("potassium")
    @Expose
    private String potassium;

    @SerializedName("protein")
    @Expose
    private String protein;

    @SerializedName("saturated_fat")
    @Expose
    private String saturatedFat;

    @SerializedName("serving_description")
    @Expose
    private String servingDescription;

    @SerializedName("serving_id")
    @Expose
    private String servingId;

    @SerializedName("serving_url")
    @Expose
    private String servingUrl;

    @SerializedName("sodium")
    @Expose
    private String sodium;

    @SerializedName("sugar")
    @Expose
    private String sugar;

    @SerializedName("trans_fat")
    @Expose
    private String transFat;

    @SerializedName("vitamin_a")
    @Expose
    private String vitaminA;

    @SerializedName("vitamin_c")
    @Expose
    private String vitaminC;

    @SerializedName("flag_default_serving")
    @Expose
    private String flagDefaultServing;

    public String getCalcium() {
        return calcium;
    }

    public void setCalcium(String calcium) {
        this.calcium = calcium;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(String carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public String getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(String cholesterol) {
        this.cholesterol = cholesterol;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public String getFiber() {
        return fiber;
    }

    public void setFiber(String fiber) {
        this.fiber = fiber;
    }

    public String getIron() {
        return iron;
    }

    public void setIron(String iron) {
        this.iron = iron;
    }

    public String getMeasurementDescription() {
        return measurementDescription;
    }

    public void setMeasurementDescription(String measurementDescription) {
        this.measurementDescription = measurementDescription;
    }

    public String getMetricServingAmount() {
        return metricServingAmount;
    }

    public void setMetricServingAmount(String metricServingAmount) {
        this.metricServingAmount = metricServingAmount;
    }

    public String getMetricServingUnit() {
        return metricServingUnit;
    }

    public void setMetricServingUnit(String metricServingUnit) {
        this.metricServingUnit = metricServingUnit;
    }

    public String getMonounsaturatedFat() {
        return monounsaturatedFat;
    }

    public void setMonounsaturatedFat(String monounsaturatedFat) {
        this.monounsaturatedFat = monounsaturatedFat;
    }

    public String getNumberOfUnits() {
        return numberOfUnits;
    }

    public void setNumberOfUnits(String numberOfUnits) {
        this.numberOfUnits = numberOfUnits;
    }

    public String getPolyunsaturatedFat() {
        return polyunsaturatedFat;
    }

    public void setPolyunsaturatedFat(String polyunsaturatedFat) {
        this.polyunsaturatedFat = polyunsaturatedFat;
    }

    public String getPotassium() {
        return potassium;
    }

    public void setPotassium(String potassium) {
        this.potassium = potassium;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getSaturatedFat() {
        return saturatedFat;
    }

    public void setSaturatedFat(String saturatedFat) {
        this.saturatedFat = saturatedFat;
    }

    public String getServingDescription() {
        return servingDescription;
    }

    public void setServingDescription(String servingDescription) {
        this.servingDescription = servingDescription;
    }

    public String getServingId() {
        return servingId;
    }

    public void setServingId(String servingId) {
        this.servingId = servingId;
    }

    public String getServingUrl() {
        return servingUrl;
    }

    public void setServingUrl(String servingUrl) {
        this.servingUrl = servingUrl;
    }

    public String getSodium() {
        return sodium;
    }

    public void setSodium(String sodium) {
        this.sodium = sodium;
    }

    public String getSugar() {
        return sugar;
    }

    public void setSugar(String sugar) {
        this.sugar = sugar;
    }

    public String getTransFat() {
        return transFat;
    }

    public void setTrans_fat(String transFat) {
        this.transFat = transFat;
    }

    public String getVitaminA() {
        return vitaminA;
    }

    public void setVitaminA(String vitaminA) {
        this.vitaminA = vitaminA;
    }

    public String getVitaminC() {
        return vitaminC;
    }

    public void setVitaminC(String vitaminC) {
        this.vitaminC = vitaminC;
    }

    public String getFlagDefaultServing() {
        return flagDefaultServing;
    }

    public void setFlagDefaultServing(String flagDefaultServing) {
        this.flagDefaultServing = flagDefaultServing;
    }
}
