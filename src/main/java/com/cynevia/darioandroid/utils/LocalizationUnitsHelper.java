/*
 * Applies the region's default units from resources to the stored unit settings.
 * LocalizationRegion reads the default unit type, glucose units and carbohydrate units, and marks
 * any value outside the accepted set with the ignore marker. On a background thread, updateUnits
 * then loads the three stored entries and overwrites each one not marked. It flags each changed
 * entry in shared preferences and saves the changes together. Two small helpers recognise the
 * Fahrenheit unit code and convert Celsius to Fahrenheit.
 */
package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.resource.DarioResources;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Helper for obtaining localization units from resources and updating the related configuration.
 */
public final class LocalizationUnitsHelper {

    /**
     * Marker for a unit that getRegion rejected and updateUnits leaves unchanged; getRegion
     * assigns this same constant to every rejected unit.
     */
    private static String IGNORE_UPDATE = "ignored";

    private static final String FAHRENHEIT_TEMPERATURE_UNIT = "F";

    private LocalizationUnitsHelper() {
        // Prevent instances for this class..
    }

    /**
     * Obtain localization units resources and update the related configuration.
     * These calls are async operations, which are going to execute db transactions for changing units.
     * @param resources resources
     */
    public static void updateUnits(DarioResources resources) {
        // Runs on the shared thread pool. The Boolean result has no onPostExecute, so no caller is
        // told whether the update succeeded.
        new AsyncTask<DarioResources, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(DarioResources... inputResources) {
                try {
                    LocalizationRegion region = LocalizationRegion.getRegion(inputResources[0]);

                    if (region == null) {
                        return false;
                    }

                    Context context = Dario.getInstance().getApplicationContext();

                    DBAdapter dbAdapter = DBAdapter.getInstance(context);

                    String[] unitsPropsNames = new String[] {
                        "sunt",
                        "scun",
                        "sglu"
                    };

                    // The three entries are fetched in one call. An entry whose unit is applied
                    // must be present: otherwise the null dereference is caught below and the task
                    // returns false.
                    Map unitsData = dbAdapter.getStaticData(unitsPropsNames);

                    DarioEventStaticDataChange sunt = (DarioEventStaticDataChange) unitsData.get("sunt");
                    DarioEventStaticDataChange scun = (DarioEventStaticDataChange) unitsData.get("scun");
                    DarioEventStaticDataChange sgle = (DarioEventStaticDataChange) unitsData.get("sglu");

                    List<DarioEventStaticDataChange> darioEventStaticDataChangeList = new LinkedList<>();

                    if (region.getUnitsType() != IGNORE_UPDATE) {
                        sunt.setValue(region.getUnitsType());
                        darioEventStaticDataChangeList.add(sunt);
                        // Each applied change also marks the preference keyed by its property id
                        // as "set".
                        PreferencesUtils.setSharedPreference(context, sunt.getPropertyID(), "set");
                    }
                    if (region.getCarbsUnits() != IGNORE_UPDATE) {
                        // The carbohydrate setting is stored as JSON text, so only its units field
                        // is replaced and any other fields are kept. For example,
                        // {"units":"metric"} with an imperial region becomes {"units":"imperial"}.
                        // A null stored value skips this update.
                        Object carbs = scun.getValue();
                        if (carbs != null) {
                            String carbsAsString = carbs.toString();

                            JsonParser parser = new JsonParser();
                            JsonObject carbsAsJSON = (JsonObject) parser.parse(carbsAsString);
                            carbsAsJSON.addProperty("units", region.getCarbsUnits());

                            scun.setValue(carbsAsJSON.toString());
                            darioEventStaticDataChangeList.add(scun);
                            PreferencesUtils.setSharedPreference(context, scun.getPropertyID(), "set");
                        }
                    }
                    if (region.getGlucoseUnits() != IGNORE_UPDATE) {
                        sgle.setValue(region.getGlucoseUnits());
                        darioEventStaticDataChangeList.add(sgle);
                        PreferencesUtils.setSharedPreference(context, sgle.getPropertyID(), "set");
                    }

                    // All accepted changes are saved in one setStaticData call, and nothing is
                    // written when every unit was ignored.
                    if (!darioEventStaticDataChangeList.isEmpty()) {
                        dbAdapter.setStaticData(darioEventStaticDataChangeList.toArray(
                                                new DarioEventStaticDataChange[darioEventStaticDataChangeList.size()]));
                    }


                    return true;
                } catch (Exception ex) {
                    // update failed; reported through the result
                }

                return false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resources);
    }

    public static boolean isTemperatureUnitFahrenheit(String localTemperatureUnit) {
        // Case-sensitive match against "F"; null gives false.
        return FAHRENHEIT_TEMPERATURE_UNIT.equals(localTemperatureUnit);
    }

    public static float convertCelsiusToFahrenheit(float value){

        // For example, 37 gives 98.6, subject to float rounding.
        return (value * 1.8f) + 32;
    }


    /**
     * Object presents what units the client need to be updated with his  region
     */
    private static class LocalizationRegion {
        /**
         * The constructor overwrites all three values, so getRegion decides each of them.
         */
        private String unitsType = IGNORE_UPDATE;
        private String glucoseUnits = IGNORE_UPDATE;
        private String carbsUnits = IGNORE_UPDATE;

        private LocalizationRegion(String unitsType, String glucoseUnits, String carbsUnits) {
            this.unitsType = unitsType;
            this.glucoseUnits = glucoseUnits;
            this.carbsUnits = carbsUnits;
        }

        public String getUnitsType() {
            return unitsType;
        }

        public String getGlucoseUnits() {
            return glucoseUnits;
        }

        public String getCarbsUnits() {
            return carbsUnits;
        }

        /**
         * Generates object presenting what units the client need to be updated with his  region
         */
        public static LocalizationRegion getRegion(DarioResources resources) {
            String unitsType = resources.getDefaultValue("property_sunt");
            // Only imperial or metric is accepted; anything else, including null, becomes the
            // ignore marker.
            if (!"imperial".equals(unitsType) && !"metric".equals(unitsType)) {
                unitsType = IGNORE_UPDATE;
            }

            String glucoseUnits = resources.getDefaultValue("property_sglu");
            // Glucose accepts only mmoll or mgdl.
            if (!"mmoll".equals(glucoseUnits) && !"mgdl".equals(glucoseUnits)) {
                glucoseUnits = IGNORE_UPDATE;
            }

            String carUnits = IGNORE_UPDATE;
            // The carbohydrate default is a JSON object whose units field must be imperial or
            // metric. An IOException while parsing is logged and leaves the carbohydrate units
            // ignored.
            try {
                ObjectMapper mapper = new ObjectMapper();
                Map<String, String> stringStringMap;
                stringStringMap = mapper.readValue(resources.getDefaultValue("property_scun"), HashMap.class);
                carUnits = stringStringMap.get("units");

                if (!"imperial".equals(carUnits) && !"metric".equals(carUnits)) {
                    carUnits = IGNORE_UPDATE;
                }
            } catch (IOException e) {
                DarioUtils.log(e.getMessage());
            }



            return new LocalizationRegion(unitsType, glucoseUnits, carUnits);
        }
    }
}
