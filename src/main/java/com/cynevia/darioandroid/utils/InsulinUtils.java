/*
 * Decides whether the insulin calculator may be offered. It combines the tool-state switch, stored
 * static data for a medication code and the sitr key, the ICVisibilityFlag resource string, and
 * the type listed for the medication in GlobalInsulinList.
 */
package com.cynevia.darioandroid.utils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.utils.disabler.ToolStateUtils;

import java.util.Map;

public class InsulinUtils {
            
    /**
     * Checks run in order: insulin management switched off returns false, then sitr equal to no in
     * any case returns false. Otherwise the medication check decides.
     */
    public static boolean isInsulinCalculatorAllowed(String insulinCode) {
        if (!ToolStateUtils.isInsulinManagementEnabled(Dario.getRes())) return false;
        DarioEventStaticDataChange med = null;
        DarioEventStaticDataChange allowed = null;
        try {
            Map data = DBAdapter.getInstance().getStaticData(new String[]{insulinCode, "sitr"});
            med = (DarioEventStaticDataChange) data.get(insulinCode);
            allowed = (DarioEventStaticDataChange) data.get("sitr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (allowed != null && allowed.getValue() != null && "no".equalsIgnoreCase(allowed.getValue().toString())) {
            return false;
        }

        return isInsulinCalculatorAllowed(med);
    }

    /**
     * Allowed only when the record has a value, the flag is 1 and the medication's
     * GlobalInsulinList entry has type rapid. A code listed with any other type returns false.
     */
    private static boolean isInsulinCalculatorAllowed(DarioEventStaticDataChange med) {
        if (med == null || med.getValue() == null) return false;
        if (!"1".equals(Dario.getRes().getString("ICVisibilityFlag"))) return false;
        String medicationCode = med.getValue().toString();
        Map<String, Object> medObject = (Map<String, Object>) Dario.getRes().getOptions("GlobalInsulinList").get(medicationCode);
        return medObject != null && medObject.get("type").equals("rapid");

    }

    public static boolean isInsulinCalculatorAllowedInCountry() {
        return "1".equals(Dario.getRes().getString("ICVisibilityFlag"));
    }

    public static String getMedicationType(String medicationCode) {
        Map<String, Object> medObject = (Map<String, Object>) Dario.getRes().getOptions("GlobalInsulinList").get(medicationCode);
        if (medObject == null) return null;
        // Returns null for a code with no entry in GlobalInsulinList.
        return (String) medObject.get("type");
    }

}
