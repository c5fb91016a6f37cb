/*
 * Maps each event kind's wire name to a factory that builds the matching event object from a
 * database Cursor row. Each constant's createEvent creates its subclass and fills only the columns
 * specific to that kind. Most of those columns are read through DBAdapter's nullable getters, so a
 * NULL column leaves the property null. fromString turns a stored name back into its constant, and
 * createEvent on that constant yields the typed event. toString returns the same name, so both
 * directions share one string per kind.
 */
package com.cynevia.darioandroid.database.event;

import android.database.Cursor;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.utils.DarioUtils;

public enum DarioEventType {

    TRANSACTION_EVENT("transactionEvent") {
        @Override
        public DarioEventTransaction createEvent(Cursor cursor) {
            DarioEventTransaction eventTransaction = new DarioEventTransaction();

            // Reads the same names that DarioEventTransaction.toJson uses as JSON keys: "lat",
            // "lon" and "addr".
            eventTransaction.setLatitude(DBAdapter.getNullableDouble(cursor, "lat"));
            eventTransaction.setLongitude(DBAdapter.getNullableDouble(cursor, "lon"));
            eventTransaction.setAddress(DBAdapter.getNullableString(cursor, "addr"));

            return eventTransaction;
        }
    },
    GLUCOSE_MEASUREMENT("glucoseMeasurementEvent") {
        @Override
        public DarioEventGlucoseMeasurement createEvent(Cursor cursor) {
            DarioEventGlucoseMeasurement darioEventGlucoseMeasurement = new DarioEventGlucoseMeasurement();

            darioEventGlucoseMeasurement.setGlucoseValue(DBAdapter.getNullableFloat(cursor, "glucoseValue"));
            darioEventGlucoseMeasurement.setMealReference(DBAdapter.getNullableString(cursor, "mealReference"));
            darioEventGlucoseMeasurement.setGlucometerID(DBAdapter.getNullableLong(cursor, "glucometerID"));

            return darioEventGlucoseMeasurement;
        }
    },
    /**
     * The wire name is spelled "insulineIntakeEvent". fromString compares it exactly, so stored
     * names must use this spelling.
     */
    INSULIN_INTAKE("insulineIntakeEvent") {
        @Override
        public DarioEventInsulinIntake createEvent(Cursor cursor) {
            DarioEventInsulinIntake darioEventInsulinIntake = new DarioEventInsulinIntake();

            darioEventInsulinIntake.setInsulineUnits(DBAdapter.getNullableFloat(cursor, "insulineUnits"));
            darioEventInsulinIntake.setMedicationType(DBAdapter.getNullableString(cursor, "medicationType"));
            darioEventInsulinIntake.setMedicationKind(DBAdapter.getNullableString(cursor, "medicationKind"));

            return darioEventInsulinIntake;
        }
    },
    COMBO_CARBS_CONSUMPTION("comboCarbsConsumptionEvent") {
        @Override
        public DarioEventComboCarbsConsumption createEvent(Cursor cursor) {
            // Combo carbs events read no type-specific columns here, so the factory returns a
            // fresh instance.
            return new DarioEventComboCarbsConsumption();
        }
    },
    CARBS_CONSUMPTION("carbsConsumptionEvent") {
        @Override
        public DarioEventCarbsConsumption createEvent(Cursor cursor) {
            DarioEventCarbsConsumption carbsConsumptionEvt = new DarioEventCarbsConsumption();

            carbsConsumptionEvt.setCarbsNetWeight(DBAdapter.getNullableFloat(cursor, "carbsNetWeight"));
            carbsConsumptionEvt.setFoodEnergy(DBAdapter.getNullableFloat(cursor, "foodEnergy"));
            carbsConsumptionEvt.setJsonCcoeid(DBAdapter.getNullableLong(cursor, "joined_ccoeid"));
            carbsConsumptionEvt.setJsonCcoosid(DBAdapter.getNullableLong(cursor, "joined_ccoosid"));
            carbsConsumptionEvt.setCcid(DBAdapter.getNullableLong(cursor, "ccid"));

            return carbsConsumptionEvt;
        }
    },
    CALORIES_BURNT("caloriesBurntEvent") {
        @Override
        public DarioEventCaloriesBurnt createEvent(Cursor cursor) {
            DarioEventCaloriesBurnt darioEventCaloriesBurnt = new DarioEventCaloriesBurnt();

            darioEventCaloriesBurnt.setEnergyBurnt(DBAdapter.getNullableFloat(cursor, "energyBurnt"));

            return darioEventCaloriesBurnt;
        }
    },
    WEIGHT_MEASUREMENT("weightChangeEvent") {
        @Override
        public DarioEventWeightMeasurement createEvent(Cursor cursor) {
            DarioEventWeightMeasurement weightMeasurement = new DarioEventWeightMeasurement();

            weightMeasurement.setWeightValue(DBAdapter.getNullableFloat(cursor, "weightValue"));

            return weightMeasurement;
        }
    },
    PEDO_MEASUREMENT("pedometerEvent") {
        @Override
        public DarioEventPedoMeasurement createEvent(Cursor cursor) {
            DarioEventPedoMeasurement pedoMeasurement = new DarioEventPedoMeasurement();

            pedoMeasurement.setStepsCount(DBAdapter.getNullableInteger(cursor, "steps"));

            return pedoMeasurement;
        }
    },
    STATIC_DATA_CHANGE("staticDataChangeEvent") {
        @Override
        public DarioEventStaticDataChange createEvent(Cursor cursor) {
            DarioEventStaticDataChange darioEventStaticDataChange = new DarioEventStaticDataChange();

            // The id is set before the value because setValue switches on the id's first
            // character. The value arrives as a string and setValue converts it, so "72.5" under
            // an 'f' id becomes a Float.
            darioEventStaticDataChange.setPropertyID(cursor.getString(cursor.getColumnIndex("propertyID")));
            darioEventStaticDataChange.setValue(DBAdapter.getNullableString(cursor, "value"));

            return darioEventStaticDataChange;
        }
    },
    SUGAR_PROFILE("sugarProfileEvent") {
        @Override
        public DarioEventSugarProfile createEvent(Cursor cursor) {
            DarioEventSugarProfile darioEventSugarProfile = new DarioEventSugarProfile();

            darioEventSugarProfile.setName(DBAdapter.getNullableString(cursor, "name"));
            darioEventSugarProfile.setMessage(DBAdapter.getNullableString(cursor, "message"));
            // Read through the nullable Boolean getter, so a NULL state stays null rather than
            // becoming false.
            darioEventSugarProfile.setState(DBAdapter.getNullableBoolean(cursor, "state"));
            darioEventSugarProfile.setDuration(DBAdapter.getNullableLong(cursor, "duration"));
            darioEventSugarProfile.setStartDate(DBAdapter.getNullableLong(cursor, "startDate"));
            darioEventSugarProfile.setEndDate(DBAdapter.getNullableLong(cursor, "endDate"));
            darioEventSugarProfile.setStartTime(DBAdapter.getNullableLong(cursor, "startTime"));
            darioEventSugarProfile.setEndTime(DBAdapter.getNullableLong(cursor, "endTime"));

            return darioEventSugarProfile;
        }
    },

    DELETE("deleteEvent") {
        @Override
        public DarioEventDelete createEvent(Cursor cursor) {
            // Delete and unsupported-device events read no type-specific columns, so their
            // factories return fresh instances.
            return new DarioEventDelete();
        }
    },

    UNSUPPORTED_DEVICE("unsupportedDeviceEvent") {
        @Override
        public DarioUnsupportedDeviceEvent createEvent(Cursor cursor) {
            return new DarioUnsupportedDeviceEvent();
        }
    },

    BATTERY_VOLTAGE("batteryVoltageEvent") {
        @Override
        public DarioEventBatteryVoltage createEvent(Cursor cursor) {
            DarioEventBatteryVoltage darioEventBatteryVoltage = new DarioEventBatteryVoltage();
            // A NullPointerException while reading these columns is logged and rethrown as
            // IllegalStateException, so callers see one exception type for an unreadable battery
            // row.
            try {
                darioEventBatteryVoltage.setBatteryData(DBAdapter.getNullableInteger(cursor, "batteryData"));
                darioEventBatteryVoltage.setGlucometerID(DBAdapter.getNullableLong(cursor, "glucometerID"));
                darioEventBatteryVoltage.setModel(DBAdapter.getNullableInteger(cursor, "model"));
                darioEventBatteryVoltage.setVersion(DBAdapter.getNullableInteger(cursor, "version"));
                darioEventBatteryVoltage.setSerial(DBAdapter.getNullableInteger(cursor, "serial"));
                return darioEventBatteryVoltage;
            } catch (NullPointerException e) {
                DarioUtils.logException("problem reading the battery event from DB ", e.getCause());
                throw new IllegalStateException("The battery event read from the db is corrupted");
            }
        }
    };

    /**
     * Wire name for this kind. Every constant has a distinct one, so fromString maps each name to
     * exactly one constant.
     */
    private final String value;

    DarioEventType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Builds the typed event for this kind from the row the cursor currently points at, so the
     * cursor must already be positioned on a row.
     */
    public abstract DarioEventBase createEvent(Cursor cursor);

    /**
     * Linear scan over all constants, comparing wire names exactly and case-sensitively. Unknown
     * text or null returns null, so callers must check the result before calling createEvent.
     */
    public static DarioEventType fromString(String text) {
        DarioEventType[] mealTypes = DarioEventType.values();
        for (DarioEventType mealType : mealTypes) {
            if (mealType.toString().equals(text)) {
                return mealType;
            }
        }
        return null;
    }
}
