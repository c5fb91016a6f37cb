/*
 * Reads and writes per-user integer flags kept in a JSON static-data record that DBAdapter returns
 * for the key "aumd". The record's value must be a JsonObject with a "flags" object inside.
 * Setters replace one member there in place, and getters map JSON booleans to
 * FLAG_PROPERTY_VALUE_TRUE or FLAG_PROPERTY_VALUE_FALSE. Named helpers for the food menu, the
 * insulin calculator and technician mode wrap the generic get and set with fixed keys. A missing
 * record, value, flags object or key reads as FLAG_PROPERTY_VALUE_FALSE, and a set in those cases
 * does nothing.
 */
package com.cynevia.darioandroid.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;

public class FlagPropertyUtils {
    public static final String METADATA_KEY = "metadata";
    public static final String FLAGS_KEY = "flags";
    public static final String TECHNICIAN_MODE_KEY  = "TechnicianMode";
    public static final String FOOD_MENU_ALERT_SHOWED_KEY  = "FoodMenuAlertShowed";
    public static final String INSULIN_CALCULATOR_ALERT_SHOWED_KEY  = "InsulinCalculatorAlertShowed";
    public static final String MEASUREMENT_INFO_SHOWED_KEY = "MeasurmentInfoShowed";
    public final static int FLAG_PROPERTY_VALUE_TRUE = 1;
    public final static int FLAG_PROPERTY_VALUE_FALSE = 0;


    /**
     * Returns null for a null adapter, which getUserFlagValue then reads as "not set".
     */
    public static DarioEventStaticDataChange getFlagProperty(DBAdapter adapter){
        if(adapter == null)
            return null;
        return adapter.getStaticData("aumd");
    }

    /**
     * Changes only the JsonObject held by flagsProperty and makes no adapter call, so storing the
     * change is up to the caller. The value must be a JsonObject, or the cast throws.
     */
    public static void setUserFlagValue(DarioEventStaticDataChange flagsProperty, String key, int value){
        if(flagsProperty != null) {
            Object o = flagsProperty.getValue();
            if(o != null){
                JsonObject flags = ((JsonObject) o).getAsJsonObject(FLAGS_KEY);
                if (flags != null) {
                    flags.remove(key);
                    flags.addProperty(key, value);
                }
            }
        }
    }

    public static void setUserFlagValue(DarioEventStaticDataChange flagsProperty, String key, boolean value){
        setUserFlagValue(flagsProperty, key, convertFlagValueToInt(value));
    }

    public static int getUserFlagValue(DarioEventStaticDataChange flagsProperty, String key){
        if(flagsProperty != null){
            Object o = flagsProperty.getValue();
            if(o != null){
                JsonObject flags = ((JsonObject)o).getAsJsonObject(FLAGS_KEY);
                if(flags != null){
                    JsonPrimitive value = flags.getAsJsonPrimitive(key);
                    // Booleans map to 1 or 0, while numbers and numeric strings go through
                    // getAsInt. A stored 1.0 reads as 1, and a non-numeric string throws
                    // NumberFormatException.
                    if(value != null)
                        return value.isBoolean()?convertFlagValueToInt(value.getAsBoolean()):value.getAsInt();
                }
            }
        }
        return FLAG_PROPERTY_VALUE_FALSE;
    }

    /**
     * Any non-zero stored value reads as true; a stored 2 gives true.
     */
    public static boolean getUserFlagBoolValue(DarioEventStaticDataChange flagsProperty, String key){
        return convertFlagValueToBoolean(getUserFlagValue(flagsProperty, key));
    }

    public static boolean isFoodMenuAlertShown(DarioEventStaticDataChange flagsProperty){
        return getUserFlagBoolValue(flagsProperty, FOOD_MENU_ALERT_SHOWED_KEY);
    }

    public static void setFoodMenuAlertShownFlagValue(DarioEventStaticDataChange flagsProperty, boolean isShown){
        setUserFlagValue(flagsProperty, FOOD_MENU_ALERT_SHOWED_KEY, isShown);
    }

    public static boolean isInsulinCalculatorAlertShown(DarioEventStaticDataChange flagsProperty){
        return getUserFlagBoolValue(flagsProperty, INSULIN_CALCULATOR_ALERT_SHOWED_KEY);
    }

    public static void setInsulinCalculatorAlertShownFlagValue(DarioEventStaticDataChange flagsProperty, boolean isShown){
        setUserFlagValue(flagsProperty, INSULIN_CALCULATOR_ALERT_SHOWED_KEY, isShown);
    }

    /**
     * A null adapter reads as 0.
     */
    public static int getTechnicianModeFlagValue(DBAdapter adapter){
            return getUserFlagValue(adapter, TECHNICIAN_MODE_KEY);
    }

    public static boolean isTechMode(DBAdapter adapter) {
        return convertFlagValueToBoolean(getUserFlagValue(adapter,TECHNICIAN_MODE_KEY ));
    }

    public static int getUserFlagValue(DBAdapter adapter, String key){
        return getUserFlagValue(getFlagProperty(adapter), key);
    }

    /**
     * Stricter than convertFlagValueToBoolean because only a Number whose intValue is 1 counts. A
     * 2 is false, 1.9 truncates to 1 and is true, and Boolean true is false because it isn't a
     * Number.
     */
    public static boolean isValueTrue(Object value) {
        return value instanceof Number && ((Number)value).intValue() ==  FlagPropertyUtils.FLAG_PROPERTY_VALUE_TRUE;
    }

    public static int boolToInt(boolean value){
        return value? FlagPropertyUtils.FLAG_PROPERTY_VALUE_TRUE: FlagPropertyUtils.FLAG_PROPERTY_VALUE_FALSE;
    }

    /**
     * Only 0 is false; -1 and 2 are both true.
     */
    public static boolean convertFlagValueToBoolean(int value){
        return value != FLAG_PROPERTY_VALUE_FALSE;
    }

    /**
     * Same mapping as the public boolToInt.
     */
    private static int convertFlagValueToInt(boolean value){
        return value?FLAG_PROPERTY_VALUE_TRUE:FLAG_PROPERTY_VALUE_FALSE;
    }
}
