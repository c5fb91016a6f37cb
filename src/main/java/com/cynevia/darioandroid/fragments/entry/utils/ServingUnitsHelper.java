/*
 * Builds ServingUnitInfo for weight and volume servings from the user's unit setting, which is
 * stored in the database as static data "scun" holding JSON text. Each method parses that JSON and
 * picks a unit branch. The branch sets the label, upper bound, step, steps per whole unit and
 * decimal places, and chooses whether value objects are created in SI or user units. The minimum
 * is left null and the middle step is fixed at 1 in every case.
 */
package com.cynevia.darioandroid.fragments.entry.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.HashMap;

public final class ServingUnitsHelper {

    public static ServingUnitInfo getWeightInfo() {
        // The stored value is turned into text with toString and parsed again, and the result is
        // cast to a JSON object.
        Object jsonObject = DBAdapter.getInstance(Dario.getInstance()).getStaticData("scun").getValue();
        JsonParser jsonParser = new JsonParser();
        JsonObject object = (JsonObject) jsonParser.parse(jsonObject.toString());
        JsonElement valueElement = object.get("value");
        // Exchanges take priority over the metric or imperial setting, and in that case the
        // "units" field is never read.
        boolean isExchanges = valueElement != null && "exchanges".equals(valueElement.getAsString());

        String unit;
        float valueMax;
        int stepCount;
        float step;
        int roundPrecision;
        ValueObjectCreator valueObjectCreator = null;
        if (isExchanges) {
            unit = DarioResources.getLocalizedString("VFexcTypeTitleLabel");
            valueMax = 13;
            // Exchanges build values through the user-units factory call, the same one the
            // imperial branch uses.
            valueObjectCreator = new ValueObjectCreator() {
                @Override
                public ValueObject create(HashMap<String, Object> settings, Number valueInSystemUnits) {
                    return ValueFactory.valueObjectUserWithConfig(settings, valueInSystemUnits);
                }
            };
            // Whole numbers only: step 1, one step per unit and no decimal places.
            step = 1;
            stepCount = 1;
            roundPrecision = 0;
        } else {
            JsonElement unitsElement = object.get("units");
            boolean isMetrik = "metric".equals(unitsElement.getAsString());
            if (isMetrik) {
                unit = DarioResources.getLocalizedString("VFgrTypeTitleLabel");
                valueMax = 1000;
                valueObjectCreator = new ValueObjectCreator() {
                    @Override
                    public ValueObject create(HashMap<String, Object> settings, Number valueInSystemUnits) {
                        return ValueFactory.valueObjectSIWithConfig(settings, valueInSystemUnits);
                    }
                };
                step = 1;
                stepCount = 1;
                roundPrecision = 0;
            } else {
                unit =DarioResources.getLocalizedString("VFozTypeTitleLabel");
                valueMax = 64.79891F;
                valueObjectCreator = new ValueObjectCreator() {
                    @Override
                    public ValueObject create(HashMap<String, Object> settings, Number valueInSystemUnits) {
                        return ValueFactory.valueObjectUserWithConfig(settings, valueInSystemUnits);
                    }
                };
                // One decimal place: ten steps of 0.1 make up one whole unit, shown with one
                // fractional digit.
                step = 0.1f;
                stepCount = 10;
                roundPrecision = 1;
            }
        }

        return new ServingUnitInfo(unit, step, 1, stepCount, roundPrecision, null, valueMax, valueObjectCreator);
    }

    /**
     * Uses the same lookup as weight, but volume has no exchanges branch, so only the "units"
     * field decides between millilitres and fluid ounces.
     */
    public static ServingUnitInfo getVolumeInfo() {
        Object jsonObject = DBAdapter.getInstance(Dario.getInstance()).getStaticData("scun").getValue();
        JsonParser jsonParser = new JsonParser();
        JsonObject object = (JsonObject) jsonParser.parse(jsonObject.toString());
        JsonElement unitsElement = object.get("units");

        boolean isMetric = "metric".equals(unitsElement.getAsString());
        String unit;
        float valueMax;
        int stepCount;
        float step;
        int roundPrecision;
        ValueObjectCreator valueObjectCreator = null;
        if (isMetric) {
            // Metric volume runs up to 2000 in whole steps, with the label taken from the
            // localized string table.
            unit = DarioResources.getLocalizedString("SDVolumeServingTypeTitleMl");
            valueMax = 2000;
            valueObjectCreator = new ValueObjectCreator() {
                @Override
                public ValueObject create(HashMap<String, Object> settings, Number valueInSystemUnits) {
                    return ValueFactory.valueObjectSIWithConfig(settings, valueInSystemUnits);
                }
            };
            step = 1;
            stepCount = 1;
            roundPrecision = 0;
        } else {
            unit = DarioResources.getLocalizedString("SDVolumeServingTypeTitleFlOz");
            valueMax = 59.14706F;
            valueObjectCreator = new ValueObjectCreator() {
                @Override
                public ValueObject create(HashMap<String, Object> settings, Number valueInSystemUnits) {
                    return ValueFactory.valueObjectUserWithConfig(settings, valueInSystemUnits);
                }
            };
            step = 0.1f;
            stepCount = 10;
            roundPrecision = 1;
        }
        return new ServingUnitInfo(unit, step, 1, stepCount, roundPrecision, null, valueMax, valueObjectCreator);
    }

}
