/*
 * Defines the contract that search responses share, a flat record for one serving's nutrition
 * data, and converters for that record. Subclasses expose foods and servings as lists, whatever
 * shape the parsed response had. A serving can be turned into an insertion-ordered map keyed by
 * the string constants. It can be filled back from such a map or from a FatSecretCarbsServing. For
 * that reason the constants, the ServingJson fields and both fillServing overloads must list the
 * same twenty-five names.
 */
package com.cynevia.darioandroid.fatsecret.responses;

import com.cynevia.darioandroid.fatsecret.data.Food;
import com.cynevia.darioandroid.fragments.entry.carbs.model.FatSecretCarbsServing;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class FatsecretSearchBaseResponse {

    /**
     * Returns the foods of the result. Implementations may read parsed fields without null checks,
     * so check hasResults before calling.
     */
    abstract public List<Food> getFood();
    /**
     * True only when the parsed response holds at least one food.
     */
    abstract public boolean hasResults();
    /**
     * Returns the servings of the detailed food, always as a list, even when the response held a
     * single serving.
     */
    abstract public List<ServingJson> getServings();

    /**
     * Every nutrient and unit is kept as the raw string, so a number such as "12.5" is not parsed
     * here, and a missing value stays null.
     */
    public static class ServingJson {
        public String carbohydrate;
        public String vitamin_c;
        public String measurement_description;
        public String vitamin_a;

        public String calcium;
        public String calories;
        public String cholesterol;
        public String fat;
        public String fiber;
        public String flag_default_serving;
        public String iron;
        public String metric_serving_amount;
        public String metric_serving_unit;
        public String monounsaturated_fat;
        public String potassium;
        public String number_of_units;
        public String polyunsaturated_fat;
        public String protein;
        public String saturated_fat;
        public String serving_description;
        public String serving_id;
        public String serving_url;
        public String sodium;
        public String sugar;
        public String trans_fat;
    }

    /**
     * Each key equals the name of the ServingJson field it maps to, so a map built by
     * tranformToMap mirrors the field layout.
     */
    public static final String CARBOHYDRATE = "carbohydrate";
    public static final String VITAMIN_C = "vitamin_c";
    public static final String MEASUREMENT_DESCRIPTION = "measurement_description";
    public static final String VITAMIN_A = "vitamin_a";
    public static final String CALCIUM = "calcium";
    public static final String CALORIES = "calories";
    public static final String CHOLESTEROL = "cholesterol";
    public static final String FAT = "fat";
    public static final String FIBER = "fiber";
    public static final String FLAG_DEFAULT_SERVING = "flag_default_serving";
    public static final String IRON = "iron";
    public static final String METRIC_SERVING_AMOUNT = "metric_serving_amount";
    public static final String METRIC_SERVING_UNIT = "metric_serving_unit";
    public static final String MONOUNSATURATED_FAT = "monounsaturated_fat";
    public static final String POTASSIUM = "potassium";
    public static final String NUMBER_OF_UNITS = "number_of_units";
    public static final String POLYUNSATURATED_FAT = "polyunsaturated_fat";
    public static final String PROTEIN = "protein";
    public static final String SATURATED_FAT = "saturated_fat";
    public static final String SERVING_DESCRIPTION = "serving_description";
    public static final String SERVING_ID = "serving_id";
    public static final String SERVING_URL = "serving_url";
    public static final String SODIUM = "sodium";
    public static final String SUGAR = "sugar";
    public static final String TRANS_FAT = "trans_fat";


    /**
     * Copies all twenty-five fields into a new map in a fixed order, and LinkedHashMap keeps that
     * order when the map is iterated. A null field still produces its key, with a null value.
     * Example: a carbohydrate of "12.5" becomes the entry carbohydrate → "12.5", and passing the
     * map to the map-based fillServing restores "12.5".
     */
    public static LinkedHashMap<String, Object> tranformToMap(ServingJson servingJson) {
        // A fresh map is built on every call, and its values are immutable Strings, so changing
        // the result does not touch servingJson.
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
        result.put(CARBOHYDRATE, servingJson.carbohydrate);
        result.put(VITAMIN_C, servingJson.vitamin_c);
        result.put(MEASUREMENT_DESCRIPTION, servingJson.measurement_description);
        result.put(VITAMIN_A, servingJson.vitamin_a);
        result.put(CALCIUM, servingJson.calcium);
        result.put(CALORIES, servingJson.calories);
        result.put(CHOLESTEROL, servingJson.cholesterol);
        result.put(FAT, servingJson.fat);
        result.put(FIBER, servingJson.fiber);
        result.put(FLAG_DEFAULT_SERVING, servingJson.flag_default_serving);
        result.put(IRON, servingJson.iron);
        result.put(METRIC_SERVING_AMOUNT, servingJson.metric_serving_amount);
        result.put(METRIC_SERVING_UNIT, servingJson.metric_serving_unit);
        result.put(MONOUNSATURATED_FAT, servingJson.monounsaturated_fat);
        result.put(POTASSIUM, servingJson.potassium);
        result.put(NUMBER_OF_UNITS, servingJson.number_of_units);
        result.put(POLYUNSATURATED_FAT, servingJson.polyunsaturated_fat);
        result.put(PROTEIN, servingJson.protein);
        result.put(SATURATED_FAT, servingJson.saturated_fat);
        result.put(SERVING_DESCRIPTION, servingJson.serving_description);
        result.put(SERVING_ID, servingJson.serving_id);
        result.put(SERVING_URL, servingJson.serving_url);
        result.put(SODIUM, servingJson.sodium);
        result.put(SUGAR, servingJson.sugar);
        result.put(TRANS_FAT, servingJson.trans_fat);

        return result;
    }

    /**
     * Overwrites every field of the given ServingJson from the entry's getters. Earlier values are
     * lost even where a getter returns null. Neither argument may be null.
     */
    public static void fillServing(ServingJson servingJson, FatSecretCarbsServing entry) {
        servingJson.carbohydrate = entry.getCarbohydrate();
        servingJson.vitamin_c = entry.getVitaminC();
        servingJson.measurement_description = entry.getMeasurementDescription();
        servingJson.vitamin_a = entry.getVitaminA();

        servingJson.calcium = entry.getCalcium();
        servingJson.calories = entry.getCalories();
        servingJson.cholesterol = entry.getCholesterol();
        servingJson.fat = entry.getFat();
        servingJson.fiber = entry.getFiber();
        servingJson.flag_default_serving = entry.getFlagDefaultServing();
        servingJson.iron = entry.getIron();
        servingJson.metric_serving_amount = entry.getMetricServingAmount();
        servingJson.metric_serving_unit = entry.getMetricServingUnit();
        servingJson.monounsaturated_fat = entry.getMonounsaturatedFat();
        servingJson.potassium = entry.getPotassium();
        servingJson.number_of_units = entry.getNumberOfUnits();
        servingJson.polyunsaturated_fat = entry.getPolyunsaturatedFat();
        servingJson.protein = entry.getProtein();
        servingJson.saturated_fat = entry.getSaturatedFat();
        servingJson.serving_description = entry.getServingDescription();
        servingJson.serving_id = entry.getServingId();
        servingJson.serving_url = entry.getServingUrl();
        servingJson.sodium = entry.getSodium();
        servingJson.sugar = entry.getSugar();
        servingJson.trans_fat = entry.getTransFat();


    }

    /**
     * The reverse of tranformToMap: each field is read by its key. A missing key sets the field to
     * null, and a value that is not a String throws ClassCastException at the cast.
     */
    public static void fillServing(ServingJson servingJson, LinkedHashMap<String, Object> entry) {
        servingJson.carbohydrate = (String)entry.get(CARBOHYDRATE);
        servingJson.vitamin_c = (String)entry.get(VITAMIN_C);
        servingJson.measurement_description = (String)entry.get(MEASUREMENT_DESCRIPTION);
        servingJson.vitamin_a = (String)entry.get(VITAMIN_A);

        servingJson.calcium = (String)entry.get(CALCIUM);;
        servingJson.calories = (String)entry.get(CALORIES);;
        servingJson.cholesterol = (String)entry.get(CHOLESTEROL);
        servingJson.fat = (String)entry.get(FAT);
        servingJson.fiber = (String)entry.get(FIBER);
        servingJson.flag_default_serving = (String)entry.get(FLAG_DEFAULT_SERVING);
        servingJson.iron = (String)entry.get(IRON);
        servingJson.metric_serving_amount = (String)entry.get(METRIC_SERVING_AMOUNT);
        servingJson.metric_serving_unit = (String)entry.get(METRIC_SERVING_UNIT);
        servingJson.monounsaturated_fat = (String)entry.get(MONOUNSATURATED_FAT);
        servingJson.potassium = (String)entry.get(POTASSIUM);
        servingJson.number_of_units = (String)entry.get(NUMBER_OF_UNITS);
        servingJson.polyunsaturated_fat = (String)entry.get(POLYUNSATURATED_FAT);
        servingJson.protein = (String)entry.get(PROTEIN);
        servingJson.saturated_fat = (String)entry.get(SATURATED_FAT);
        servingJson.serving_description = (String)entry.get(SERVING_DESCRIPTION);
        servingJson.serving_id = (String)entry.get(SERVING_ID);
        servingJson.serving_url = (String)entry.get(SERVING_URL);
        servingJson.sodium = (String)entry.get(SODIUM);
        servingJson.sugar = (String)entry.get(SUGAR);
        // All fields are assigned, including those whose keys are absent, so the target is fully
        // replaced rather than merged.
        servingJson.trans_fat = (String)entry.get(TRANS_FAT);
    }
}
