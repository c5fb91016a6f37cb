package com.cynevia.darioandroid.utils;

import com.cynevia.darioandroid.BL.ValueObject3version.SettingsValuesProvider;
import com.cynevia.darioandroid.database.DBAdapter;

/**
 * Checks on the user's diabetes profile.
 */
public class DiabetesUtils {

    /**
     * Whether the stored insulin data lets the insulin calculator run: insulin management is on
     * for the region and the user's medication is a rapid one.
     */
    public static boolean checkInsulinManagementData(DBAdapter dbAdapter) {
        return InsulinUtils.isInsulinCalculatorAllowed(SettingsValuesProvider.STATIC_DATA_CHANGE_PROPERTY_ID_BOLUS_MEDICATION);
    }
}
