/*
 * Converts between the app's event objects and JSON: getPushDataJson and getCommitDataJson build
 * Gson objects, and getEventFromJson turns one json-simple object into a typed event.
 * getEventFromJson picks the event subclass from the type key, copies the fields that subclass
 * needs, then the fields common to all events. Most numbers are read through toString and parsed
 * again, so they may arrive as JSON numbers or numeric strings, except where the code casts
 * straight to Long or String. Any exception during conversion is logged and yields null rather
 * than a half-filled event.
 */
package com.cynevia.darioandroid.database;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventBatteryVoltage;
import com.cynevia.darioandroid.database.event.DarioEventCaloriesBurnt;
import com.cynevia.darioandroid.database.event.DarioEventCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventComboCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventDelete;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventInsulinIntake;
import com.cynevia.darioandroid.database.event.DarioEventMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventPedoMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.DarioEventWeightMeasurement;
import com.cynevia.darioandroid.database.event.DarioUnsupportedDeviceEvent;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.database.event.MedicationType;
import com.cynevia.darioandroid.metadata.MetadataApplicationDevice;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.simple.JSONObject;

public class JsonInDbConverter {

    /**
     * Keys read by getEventFromJson that differ from the EventLogValuesProvider names: events
     * carry their timestamp under "dtc" and amounts under the *Value keys, and "events" is the
     * array key written by getPushDataJson.
     */
    public static final String KEY_EVENTS = "events";
    public static final String KEY_DTS__DTC = "dtc";
    public static final String KEY_INSULIN_UNITS__INSULIN_UNITS_VALUE = "insulineUnitsValue";
    public static final String KEY_ENERGY_BURNT__ENERGY_BURNT_VALUE = "energyBurntValue";
    public static final String KEY_FOOD_ENERGY__FOOD_ENERGY_VALUE = "foodEvergyValue";
    public static final String KEY_CARBS_NET_WEIGHT__CARBS_NET_WEIGHT_VALUE = "carbsNetWeightValue";
    private static final String LOG_TAG = JsonInDbConverter.class.getSimpleName();

    /**
     * Builds {osid, events[]}, where each event serialises itself with the same osid passed to its
     * toJson; an empty list gives an empty array, while a null list throws in the loop.
     */
    public static JsonObject getPushDataJson(Long osid, ArrayList<DarioEventBase> eventsList){


        JsonObject pushData = new JsonObject();
        JsonArray events = new JsonArray();

        for (DarioEventBase eventItem : eventsList){
            JsonObject jsonObject = eventItem.toJson(osid);
            events.add(jsonObject);
        }

        pushData.addProperty(EventLogValuesProvider.OSID, osid);
        pushData.add(KEY_EVENTS, events);



        return pushData;
    }

    /**
     * Builds the commit object: the current time in whole seconds as a string under "dts", plus
     * the device metadata under "client".
     */
    public static JsonObject getCommitDataJson(Context c) {
        JsonObject jo = new JsonObject();
        // Integer division truncates milliseconds to seconds, e.g. 12,999 ms gives 12.
        long dtc = (new Date()).getTime() / 1000;
        jo.addProperty(EventLogValuesProvider.DTS, String.valueOf(dtc));

        MetadataApplicationDevice metadataAppRawPojo = MetadataApplicationDevice.getApplicationDeviceMetadata(c);
        jo.add("client", metadataAppRawPojo.toJson());
        return jo;
    }

    public static DarioEventBase getEventFromJson(JSONObject json) {
        String type = null;
        DarioEventBase mEvent = null;

        // One try covers the whole conversion so that a ClassCastException, NumberFormatException
        // or NullPointerException from any field drops the event instead of reaching the caller.
        try {
            type = (String) json.get(EventLogValuesProvider.TYPE);
            // If fromString yields a constant with no case here, mEvent stays null, so the first
            // common setter below throws and the method returns null.
            switch (DarioEventType.fromString(type)) {
                case DELETE:
                    mEvent = new DarioEventDelete();
                    break;
                case STATIC_DATA_CHANGE:
                    // propertyID is required, since a missing key makes toString throw and the
                    // event is dropped; value is optional and stays null when absent, otherwise
                    // its string form is stored.
                    mEvent = new DarioEventStaticDataChange();
                    ((DarioEventStaticDataChange) mEvent).setPropertyID(json.get(EventLogValuesProvider.PROPERTY_ID).toString());
                    Object value = json.get(EventLogValuesProvider.VALUE);
                    if (value != null)
                        value = value.toString();
                    ((DarioEventStaticDataChange) mEvent).setValue((String) value);
                    break;
                case COMBO_CARBS_CONSUMPTION:
                    mEvent = new DarioEventComboCarbsConsumption();
                    break;
                case TRANSACTION_EVENT:
                    mEvent = new DarioEventTransaction();
                    // Location and address are optional; lat and lon accept numbers or numeric
                    // strings through toString.
                    if (json.get(EventLogValuesProvider.LATITUDE) != null)
                        ((DarioEventTransaction) mEvent).setLatitude(Double.valueOf(json.get(EventLogValuesProvider.LATITUDE).toString()));
                    if (json.get(EventLogValuesProvider.LONGITUDE) != null)
                        ((DarioEventTransaction) mEvent).setLongitude(Double.valueOf(json.get(EventLogValuesProvider.LONGITUDE).toString()));
                    if (json.get(EventLogValuesProvider.ADDRESS) != null)
                        ((DarioEventTransaction) mEvent).setAddress(json.get(EventLogValuesProvider.ADDRESS).toString());

                    break;
                case GLUCOSE_MEASUREMENT:
                    mEvent = new DarioEventGlucoseMeasurement();
                    // glucoseValue is optional, and a missing meal reference falls back to
                    // MealReference.NONE.
                    if (json.get(EventLogValuesProvider.GLUCOSE_VALUE) != null)
                        ((DarioEventGlucoseMeasurement) mEvent).setGlucoseValue(Float.valueOf(json.get(EventLogValuesProvider.GLUCOSE_VALUE).toString()));
                    if (json.get(EventLogValuesProvider.MEAL_REFERENCE) != null)
                        ((DarioEventGlucoseMeasurement) mEvent).setMealReference(json.get(EventLogValuesProvider.MEAL_REFERENCE).toString());
                    else
                        ((DarioEventGlucoseMeasurement) mEvent).setMealReference(MealReference.NONE.toString());
                    // glucometerID is parsed only when its string form is non-empty, so "" counts
                    // as absent, while a non-numeric id drops the event.
                    if (json.get(EventLogValuesProvider.GLUCOMETER_ID) != null && json.get(EventLogValuesProvider.GLUCOMETER_ID).toString().length() > 0){
                        ((DarioEventGlucoseMeasurement) mEvent).setGlucometerID(Long.valueOf(json.get(EventLogValuesProvider.GLUCOMETER_ID).toString()));
                    }

                    break;
                case CARBS_CONSUMPTION:
                    mEvent = new DarioEventCarbsConsumption();

                    // Missing amounts default to 0 rather than null.
                    if (json.get(KEY_CARBS_NET_WEIGHT__CARBS_NET_WEIGHT_VALUE) != null)
                        ((DarioEventCarbsConsumption) mEvent).setCarbsNetWeight(Float.valueOf(json.get(KEY_CARBS_NET_WEIGHT__CARBS_NET_WEIGHT_VALUE).toString()));
                    else ((DarioEventCarbsConsumption) mEvent).setCarbsNetWeight(0f);

                    if (json.get(KEY_FOOD_ENERGY__FOOD_ENERGY_VALUE) != null)
                        ((DarioEventCarbsConsumption) mEvent).setFoodEnergy(Float.valueOf(json.get(KEY_FOOD_ENERGY__FOOD_ENERGY_VALUE).toString()));
                    else ((DarioEventCarbsConsumption) mEvent).setFoodEnergy(0f);

                    // The combo link ids are set only when present and must be whole numbers,
                    // because Long.valueOf rejects a string such as "7.0".
                    if (json.get(EventLogValuesProvider.JSON_COMBO_CARBS_CONSUMPTION_OEID) != null)
                        ((DarioEventCarbsConsumption) mEvent).setJsonCcoeid(Long.valueOf(json.get(EventLogValuesProvider.JSON_COMBO_CARBS_CONSUMPTION_OEID).toString()));
                    if (json.get(EventLogValuesProvider.JSON_COMBO_CARBS_CONSUMPTION_OOSID) != null)
                        ((DarioEventCarbsConsumption) mEvent).setJsonCcoosid(Long.valueOf(json.get(EventLogValuesProvider.JSON_COMBO_CARBS_CONSUMPTION_OOSID).toString()));
                    break;


                case INSULIN_INTAKE:
                    mEvent = new DarioEventInsulinIntake();

                    // The units value is cast to String before parsing, so it must arrive as a
                    // JSON string; a JSON number throws ClassCastException and the event is
                    // dropped. Missing units become 0.
                    if (json.get(KEY_INSULIN_UNITS__INSULIN_UNITS_VALUE) != null)
                        ((DarioEventInsulinIntake) mEvent).setInsulineUnits(Float.valueOf((String) json.get(KEY_INSULIN_UNITS__INSULIN_UNITS_VALUE)));
                    else
                        ((DarioEventInsulinIntake) mEvent).setInsulineUnits(0f);

                    // Medication type defaults to MedicationType.OTHER; medication kind stays
                    // unset when absent.
                    if (json.get(EventLogValuesProvider.MEDICATION_TYPE) != null)
                        ((DarioEventInsulinIntake) mEvent).setMedicationType(json.get(EventLogValuesProvider.MEDICATION_TYPE).toString());
                    else
                        ((DarioEventInsulinIntake) mEvent).setMedicationType(MedicationType.OTHER.toString());

                    if (json.get(EventLogValuesProvider.MEDICATION_KIND) != null)
                        ((DarioEventInsulinIntake) mEvent).setMedicationKind(json.get(EventLogValuesProvider.MEDICATION_KIND).toString());
                    break;
                case BATTERY_VOLTAGE:
                    // Battery events receive the whole json in their constructor instead of being
                    // filled here.
                    mEvent = new DarioEventBatteryVoltage(json);
                    break;
                case PEDO_MEASUREMENT:
                    mEvent = new DarioEventPedoMeasurement();

                    // Steps must be an integer; a value such as "12.5" fails Integer.valueOf and
                    // drops the event.
                    Object stepobj = json.get(EventLogValuesProvider.STEPS_COUNT);
                    if (stepobj != null) {
                        ((DarioEventPedoMeasurement) mEvent).setStepsCount(Integer.valueOf(stepobj.toString()));
                    }

                    break;
                case WEIGHT_MEASUREMENT:
                    mEvent = new DarioEventWeightMeasurement();

                    Object WeightObject = json.get(EventLogValuesProvider.WEIGHT_VALUE);
                    if (WeightObject != null) {
                        ((DarioEventWeightMeasurement) mEvent).setWeightValue(Float.valueOf(WeightObject.toString()));
                    }

                    break;
                case CALORIES_BURNT:
                    mEvent = new DarioEventCaloriesBurnt();

                    // Missing energy defaults to 0.
                    if (json.get(KEY_ENERGY_BURNT__ENERGY_BURNT_VALUE) != null)
                        ((DarioEventCaloriesBurnt) mEvent).setEnergyBurnt(Float.valueOf(json.get(KEY_ENERGY_BURNT__ENERGY_BURNT_VALUE).toString()));
                    else ((DarioEventCaloriesBurnt) mEvent).setEnergyBurnt(0f);

                    break;

                case UNSUPPORTED_DEVICE:
                    mEvent = new DarioUnsupportedDeviceEvent();
                    break;
                case SUGAR_PROFILE:
                    mEvent = new DarioEventSugarProfile();

                    // name, message and state are optional; Boolean.valueOf gives true only for
                    // "true" in any letter case and false for any other string.
                    if (json.get(EventLogValuesProvider.NAME) != null)
                        ((DarioEventSugarProfile) mEvent).setName(json.get(EventLogValuesProvider.NAME).toString());

                    if (json.get(EventLogValuesProvider.MESSAGE) != null)
                        ((DarioEventSugarProfile) mEvent).setMessage(json.get(EventLogValuesProvider.MESSAGE).toString());

                    if (json.get(EventLogValuesProvider.STATE) != null)
                        ((DarioEventSugarProfile) mEvent).setState(Boolean.valueOf(json.get(EventLogValuesProvider.STATE).toString()));

                    if (json.get(EventLogValuesProvider.DURATION) != null)
                        ((DarioEventSugarProfile) mEvent).setDuration(Long.valueOf(json.get(EventLogValuesProvider.DURATION).toString()));

                    // The four date and time fields arrive in seconds and are stored in
                    // milliseconds, e.g. 90 becomes 90,000; duration above is stored unscaled.
                    if (json.get(EventLogValuesProvider.START_DATE) != null)
                        ((DarioEventSugarProfile) mEvent).setStartDate(Long.valueOf(json.get(EventLogValuesProvider.START_DATE).toString()) * 1000);

                    if (json.get(EventLogValuesProvider.END_DATE) != null)
                        ((DarioEventSugarProfile) mEvent).setEndDate(Long.valueOf(json.get(EventLogValuesProvider.END_DATE).toString()) * 1000);

                    if (json.get(EventLogValuesProvider.START_TIME) != null)
                        ((DarioEventSugarProfile) mEvent).setStartTime(Long.valueOf(json.get(EventLogValuesProvider.START_TIME).toString()) * 1000);

                    if (json.get(EventLogValuesProvider.END_TIME) != null)
                        ((DarioEventSugarProfile) mEvent).setEndTime(Long.valueOf(json.get(EventLogValuesProvider.END_TIME).toString()) * 1000);

                    break;
            }

            // Fields common to every type follow. eid is cast straight to Long, which is how
            // json-simple holds whole numbers, and a missing eid stores null. The dtc timestamp
            // set just after the measurement block is unboxed and multiplied by 1000, so a missing
            // dtc throws and the whole event is dropped.
            mEvent.setEid((Long) json.get(EventLogValuesProvider.EID));
            mEvent.setType((String) json.get(EventLogValuesProvider.TYPE));
            // Only measurement subclasses carry the original event and session ids of their linked
            // transaction.
            if (mEvent instanceof DarioEventMeasurement) {
                if (json.get(EventLogValuesProvider.JSON_TRANSACTION_OEID) != null)
                    ((DarioEventMeasurement) mEvent).setJsonTroeid(Long.valueOf(json.get(EventLogValuesProvider.JSON_TRANSACTION_OEID).toString()));
                if (json.get(EventLogValuesProvider.JSON_TRANSACTION_OOSID) != null)
                    ((DarioEventMeasurement) mEvent).setJsonTroosid(Long.valueOf(json.get(EventLogValuesProvider.JSON_TRANSACTION_OOSID).toString()));
            }

            // seconds to milliseconds
            mEvent.setDts((Long) json.get(KEY_DTS__DTC) * 1000);
            // The note is cast to String, so a non-string note drops the event; a missing note
            // stores null.
            mEvent.setNote((String) json.get(EventLogValuesProvider.NOTE));
            // Unparseable metadata is tolerated: the inner catch stores null and keeps the event,
            // unlike failures elsewhere.
            if (json.get(EventLogValuesProvider.METADATA) != null) {
                try {
                    mEvent.setMetadata(new JsonParser().parse(json.get(EventLogValuesProvider.METADATA).toString()).getAsJsonObject());
                } catch (Throwable t) {
                    mEvent.setMetadata(null);
                }
            }

            // oosid and oeid must be whole JSON numbers or absent; a quoted number here fails the
            // Long cast.
            mEvent.setOosid((Long) json.get(EventLogValuesProvider.OOSID));
            mEvent.setOeid((Long) json.get(EventLogValuesProvider.OEID));
        } catch (Throwable t) {
            // Any failure discards the partly built event and logs the input json with the
            // exception message.
            mEvent = null;
            DarioUtils.logE("failed to convert " + json + " trace- " + t.getMessage());
        }
        return mEvent;
    }

}
