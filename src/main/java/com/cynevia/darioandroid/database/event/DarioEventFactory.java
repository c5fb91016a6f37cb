/*
 * Static helpers that build each kind of event with its type string from DarioEventType, its
 * timestamp and its payload. The builders set only what they are given. None of them assigns id or
 * eid, and the metadata may be null, in which case toJson in the base class creates one. Static
 * data change, delete and unsupported-device events are stamped with the current time. Every other
 * builder takes dts from the caller, in epoch milliseconds, because toJson divides it by 1000. The
 * two setStaticDataChangeEvent overloads also store the built event through a DBAdapter.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.base.BaseFragment;

import java.util.Date;

public class DarioEventFactory {

    /**
     * Stamps the event with the current time, so two calls made in the same millisecond share a
     * dts.
     */
    public static DarioEventStaticDataChange getNewStaticDataChangeEvent(
            String propertyID,
            String value,
            String note,
            JsonObject metadata
    ) {
        DarioEventStaticDataChange event = new DarioEventStaticDataChange();
        event.setType(DarioEventType.STATIC_DATA_CHANGE.toString());
        event.setDts(new Date().getTime());

        event.setPropertyID(propertyID);
        event.setValue(value);
        event.setNote(note);
        event.setMetadata(metadata);

        return event;
    }

    /**
     * Stores the event through the fragment's adapter and returns whatever setStaticData returns,
     * not necessarily the object built here.
     */
    public static DarioEventStaticDataChange setStaticDataChangeEvent(
            BaseFragment baseFragment,
            String propertyID,
            String value,
            String note,
            JsonObject metadata
    ) {
        DarioEventStaticDataChange event = getNewStaticDataChangeEvent(
                propertyID,
                value,
                note,
                metadata
        );

        DarioEventStaticDataChange darioEventStaticDataChange = baseFragment.getDBAdapter().setStaticData(event);
        return darioEventStaticDataChange;
    }

    /**
     * Same as the fragment overload, but uses the DBAdapter instance obtained from the application
     * object.
     */
    public static DarioEventStaticDataChange setStaticDataChangeEvent(
            String propertyID,
            String value,
            String note,
            JsonObject metadata
    ) {
        DarioEventStaticDataChange event = getNewStaticDataChangeEvent(
                propertyID,
                value,
                note,
                metadata
        );

        DarioEventStaticDataChange darioEventStaticDataChange = DBAdapter.getInstance(Dario.getInstance()).setStaticData(event);
        return darioEventStaticDataChange;
    }

    /**
     * Base toJson writes oeid and oosid only when both are non-null, so passing either as null
     * produces a delete event with no target in its JSON.
     */
    public static DarioEventDelete getNewDeleteEvent(
            Long oeid,
            Long oosid,
            String note,
            JsonObject metadata
    ) {
        DarioEventDelete deleteEvent = new DarioEventDelete();
        deleteEvent.setType(DarioEventType.DELETE.toString());
        deleteEvent.setDts(new Date().getTime());

        deleteEvent.setOeid(oeid);
        deleteEvent.setOosid(oosid);

        deleteEvent.setNote(note);
        deleteEvent.setMetadata(metadata);

        return deleteEvent;
    }

    /**
     * Only the type, the current time and the metadata are set.
     */
    public static DarioUnsupportedDeviceEvent getNewDeviceUnsupportedEvent(JsonObject metadata) {
        DarioUnsupportedDeviceEvent deviceEvent = new DarioUnsupportedDeviceEvent();
        deviceEvent.setType(DarioEventType.UNSUPPORTED_DEVICE.toString());
        deviceEvent.setDts(new Date().getTime());

        deviceEvent.setMetadata(metadata);

        return deviceEvent;
    }

    /**
     * mealReference is kept as free text; the MealReference overload below converts its enum value
     * to this form.
     */
    public static DarioEventGlucoseMeasurement getNewGlucouseMeasurementEvent(
            Float glucoseValue,
            String mealReference,
            Long glucometerID,
            String note,
            JsonObject metadata,
            long dts
    ) {
        DarioEventGlucoseMeasurement medeventGlucoseMeasurement = new DarioEventGlucoseMeasurement();
        medeventGlucoseMeasurement.setType(DarioEventType.GLUCOSE_MEASUREMENT.toString());
        medeventGlucoseMeasurement.setDts(dts);

        medeventGlucoseMeasurement.setGlucoseValue(glucoseValue);
        medeventGlucoseMeasurement.setMealReference(mealReference);
        medeventGlucoseMeasurement.setGlucometerID(glucometerID);
        medeventGlucoseMeasurement.setNote(note);
        medeventGlucoseMeasurement.setMetadata(metadata);

        return medeventGlucoseMeasurement;
    }

    /**
     * Latitude, longitude and address are stored exactly as given, and any of them may be null.
     */
    public static DarioEventTransaction getNewDarioTransactionEvent(Double latitude,
                                                                    Double longitude,
                                                                    String address,
                                                                    String note,
                                                                    long dts,
                                                                    JsonObject metadata
    ) {
        DarioEventTransaction trEvent = new DarioEventTransaction();
        trEvent.setType(DarioEventType.TRANSACTION_EVENT.toString());
        trEvent.setDts(dts);

        trEvent.setLatitude(latitude);
        trEvent.setLongitude(longitude);
        trEvent.setAddress(address);

        trEvent.setNote(note);
        trEvent.setMetadata(metadata);

        return trEvent;
    }

    /**
     * mealReference.toString() is called before delegating, so a null MealReference throws
     * NullPointerException.
     */
    public static DarioEventGlucoseMeasurement getNewGlucouseMeasurementEvent(
            Float glucoseValue,
            MealReference mealReference,
            Long glucometerID,
            String note,
            JsonObject metadata,
            long dts
    ) {
        return getNewGlucouseMeasurementEvent(
                glucoseValue,
                mealReference.toString(),
                glucometerID,
                note,
                metadata,
                dts
        );
    }

    /**
     * A null medicationType is allowed; the event's toJson then writes MedicationType.OTHER in its
     * place.
     */
    public static DarioEventInsulinIntake getNewInsulineIntakeEvent(
            Float insulineUnits,
            String medicationType,
            MedicationKind medicationKind,
            String note,
            JsonObject metadata,
            long dts
    ) {

        DarioEventInsulinIntake darioEventInsulinIntake = new DarioEventInsulinIntake();
        darioEventInsulinIntake.setType(DarioEventType.INSULIN_INTAKE.toString());
        darioEventInsulinIntake.setDts(dts);

        darioEventInsulinIntake.setInsulineUnits(insulineUnits);
        darioEventInsulinIntake.setMedicationKind(medicationKind);
        darioEventInsulinIntake.setMedicationType(medicationType);
        darioEventInsulinIntake.setNote(note);
        darioEventInsulinIntake.setMetadata(metadata);

        return darioEventInsulinIntake;
    }


    /**
     * Both amounts are serialized even when null, so pass the values that should appear in the
     * JSON.
     */
    public static DarioEventCarbsConsumption getNewCarbsConsumptionEvent(Float carbsNetWeight,
                                                                         Float foodEnergy,
                                                                         String note,
                                                                         JsonObject metadata,
                                                                         long dts
    ) {
        DarioEventCarbsConsumption eventCarbsConsumption = new DarioEventCarbsConsumption();
        eventCarbsConsumption.setType(DarioEventType.CARBS_CONSUMPTION.toString());
        eventCarbsConsumption.setDts(dts);

        eventCarbsConsumption.setCarbsNetWeight(carbsNetWeight);
        eventCarbsConsumption.setFoodEnergy(foodEnergy);
        eventCarbsConsumption.setNote(note);
        eventCarbsConsumption.setMetadata(metadata);

        return eventCarbsConsumption;
    }

    /**
     * Only the common fields are set, because the combo event has no fields of its own.
     */
    public static DarioEventComboCarbsConsumption getNewComboCarbsConsumptionEvent(
            String note,
            JsonObject metadata,
            long dts
    ) {
        DarioEventComboCarbsConsumption eventComboCarbsConsumption = new DarioEventComboCarbsConsumption();
        eventComboCarbsConsumption.setType(DarioEventType.COMBO_CARBS_CONSUMPTION.toString());
        eventComboCarbsConsumption.setDts(dts);

        eventComboCarbsConsumption.setNote(note);
        eventComboCarbsConsumption.setMetadata(metadata);

        return eventComboCarbsConsumption;
    }

    /**
     * A null energyBurnt leaves "energyBurntValue" out of the JSON.
     */
    public static DarioEventCaloriesBurnt getNewCaloriesBurntEvent(Float energyBurnt,
                                                                   String note,
                                                                   JsonObject metadata,
                                                                   long dts
    ) {
        DarioEventCaloriesBurnt darioEventCaloriesBurnt = new DarioEventCaloriesBurnt();
        darioEventCaloriesBurnt.setType(DarioEventType.CALORIES_BURNT.toString());
        darioEventCaloriesBurnt.setDts(dts);

        darioEventCaloriesBurnt.setEnergyBurnt(energyBurnt);
        darioEventCaloriesBurnt.setNote(note);
        darioEventCaloriesBurnt.setMetadata(metadata);

        return darioEventCaloriesBurnt;
    }

    /**
     * weightValue is passed to DarioEventWeightMeasurement.setWeightValue unchanged.
     */
    public static DarioEventWeightMeasurement getNewWeightMeasurementEvent(
            Float weightValue,
            String note,
            JsonObject metadata,
            long dts) {
        DarioEventWeightMeasurement medeventWeightMeasurement = new DarioEventWeightMeasurement();
        medeventWeightMeasurement.setType(DarioEventType.WEIGHT_MEASUREMENT.toString());
        medeventWeightMeasurement.setDts(dts);

        medeventWeightMeasurement.setWeightValue(weightValue);
        medeventWeightMeasurement.setNote(note);
        medeventWeightMeasurement.setMetadata(metadata);

        return medeventWeightMeasurement;
    }

    /**
     * The int count is boxed, so a pedometer event built here always writes "steps". This builder
     * takes no note.
     */
    public static DarioEventPedoMeasurement getNewPedoMeasurementEvent(
            int stepsCount,
            long dts,
            JsonObject metadata) {
        DarioEventPedoMeasurement darioEventPedoMeasurement = new DarioEventPedoMeasurement();
        darioEventPedoMeasurement.setType(DarioEventType.PEDO_MEASUREMENT.toString());
        darioEventPedoMeasurement.setDts(dts);

        darioEventPedoMeasurement.setStepsCount(stepsCount);
        darioEventPedoMeasurement.setMetadata(metadata);

        return darioEventPedoMeasurement;
    }

    /**
     * All profile fields are passed through unchecked, so any of them may be null. Their units
     * follow whatever the caller supplies.
     */
    public static DarioEventSugarProfile getNewSugarProfileEvent(String name, String message, Boolean state,
                                                                 Long duration, Long startDate, Long endDate,
                                                                 Long startTime, Long endTime,
                                                                 String note,
                                                                 JsonObject metadata,
                                                                 long dts) {
        DarioEventSugarProfile darioEventSugarProfile = new DarioEventSugarProfile();
        darioEventSugarProfile.setType(DarioEventType.SUGAR_PROFILE.toString());
        darioEventSugarProfile.setDts(dts);

        darioEventSugarProfile.setName(name);
        darioEventSugarProfile.setMessage(message);
        darioEventSugarProfile.setState(state);
        darioEventSugarProfile.setDuration(duration);
        darioEventSugarProfile.setStartDate(startDate);
        darioEventSugarProfile.setEndDate(endDate);
        darioEventSugarProfile.setStartTime(startTime);
        darioEventSugarProfile.setEndTime(endTime);

        darioEventSugarProfile.setNote(note);
        darioEventSugarProfile.setMetadata(metadata);

        return darioEventSugarProfile;
    }
}
