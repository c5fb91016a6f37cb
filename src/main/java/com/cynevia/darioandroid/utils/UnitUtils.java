/*
 * Resolves the user's unit choices from static data in the local database and maps them to
 * localized labels and a weight conversion. The weight system counts as metric when its stored
 * value equals "metric" or when no record exists. The glucose unit counts as "mgdl" only when a
 * record exists and holds that value. The label methods take those booleans, so a caller can reuse
 * one lookup.
 */
package com.cynevia.darioandroid.utils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;

public class UnitUtils {

    public static final int DEFAULT_VOLTAGE_THRESHOLD_VALUE = 47;
    public static final float DEFAULT_HEIGHT_CM_VALUE = 160;
    public static final float DEFAULT_WEIGHT_KG_VALUE = 60;
    public static final float LB_TO_KG_CONVERT_VALUE = 2.2046225f;

    public static String getWeightUnitsLabel(Object staticDataValue) {
        return getWeightUnitsLabel(isSystemUnitCi(staticDataValue));
    }

    /**
     * Calling equals on the literal means a null value gives false instead of throwing.
     */
    public static boolean isSystemUnitCi(Object staticDataValue) {
        return "metric".equals(staticDataValue);
    }

    /**
     * A missing record counts as metric, but a record whose value is null or anything other than
     * "metric" does not.
     */
    public static boolean isSystemUnitCi(DarioEventStaticDataChange systemUnitStaticData) {
        //default is CI
        return systemUnitStaticData == null || isSystemUnitCi(systemUnitStaticData.getValue() );
    }

    public static boolean isSystemUnitCi() {
        DarioEventStaticDataChange systemUnitStaticData = DBAdapter.getInstance().getStaticData("sunt");
        return isSystemUnitCi(systemUnitStaticData);
    }

    public static String getWeightUnitsLabel(boolean isSystemCI) {
        if (isSystemCI) {
            return Dario.getRes().getString("VFkgTypeTitleLabel");
        } else {
            return Dario.getRes().getString("VFlbTypeTitleLabel");
        }
    }

    public static boolean isMgldUnit() {
        DarioEventStaticDataChange glucoseUnit = DBAdapter.getInstance().getStaticData("sglu");
        return glucoseUnit != null && "mgdl".equals(glucoseUnit.getValue());
    }

    public static String getGlucoseUnitLabel() {
        return getGlucoseUnitLabel(isMgldUnit());
    }

    public static String getGlucoseUnitLabel(boolean isMgldUnit) {
        if (isMgldUnit) {
            return Dario.getRes().getString("VFmgdLTypeTitleLabel");
        } else {
            return Dario.getRes().getString("VFmmolLTypeTitleLabel");
        }
    }

    /**
     * Multiplies by about 2.2046; for example, 60 kg gives about 132.28 lb.
     */
    public static float convertKgToLb(float weight) {
        return weight * LB_TO_KG_CONVERT_VALUE;
    }
}
