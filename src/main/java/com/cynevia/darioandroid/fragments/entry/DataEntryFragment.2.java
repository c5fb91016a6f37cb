package com.cynevia.darioandroid.fragments.entry;
import android.graphics.Bitmap;
import android.location.LocationListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.event.DarioEventComboCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MedicationKind;
import com.cynevia.darioandroid.fragments.base.BaseFragment;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.CarbsAddedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.InsulinAddedEvent;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.measurement.eventBusEvents.HypoAddedActionEvent;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataDarioEventFactory;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbEventDateChange;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;
import com.cynevia.darioandroid.utils.InsulinUtils;
import com.cynevia.darioandroid.utils.MessageUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener,LocationListener, UpdateListener<MembershipModel> {

    /**
     * These lists are static, so they are shared by all instances. Null means nothing was
     * calculated; the save methods skip null lists.
     */
    public static ArrayList<ActivityType> sCalculatedActivities;
    public static ArrayList<CarbsItem> sCalculatedCarbs;

    /**
     * Insulin and weight events are stamped with this value.
     */
    private long mTimeStamp;
    private DataChecker mDataChecker;

    private float[] mFastingTarget;
    private float[] mPreMealTarget;
    private float[] mPostMealTarget;
    private float[] mBedtimeTarget;
    private float[] mGeneralRangeTarget;

    private float mLowGlucose;
    private float mHighGlucose;

    private boolean isEditExistingEvent;

    private DarioEventStaticDataChange mBgUnitProperty;

    private boolean generalFromGlucometer;


    /**
     * Both start at -1. With no location update, that pair is what the hypo SMS receives.
     */
    private double mLongitude = -1, mLatitude = -1;

    private DarioEventStaticDataChange mFlagProperty;

    private DarioEventStaticDataChange mWeightProperty;

    private DataEntryInsulinController mInsulinController;
    private DataEntryWeightController weightController;

    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private SimpleDateFormat mDateFormatter;
    private IGetAndAddFoodItemsUseCase mGetAndAddFoodItemsUseCase;
    private DataEntryHypoSmsEventDataHolder mHypoEventDataHolder;

    /**
     * Bolus and basal are checked separately, so either one, both or neither may be added. Bolus
     * is always added first.
     */
    private void saveInsulin(DarioTransactionEventEntity darioTransactionEventEntity) {
        if (mInsulinController.isBolusValid()) {
            saveSingleInsulin(darioTransactionEventEntity, mInsulinController.getBolusValueObject(), mInsulinController.getBolusMedication(), MedicationKind.BOLUS);
        }

        if (mInsulinController.isBasalValid()) {
            saveSingleInsulin(darioTransactionEventEntity, mInsulinController.getBasalValueObject(), mInsulinController.getBasalMedication(), MedicationKind.BASAL);
        }
    }

    private void saveWeight(DarioTransactionEventEntity darioTransactionEventEntity) {
        if (mDataChecker.isWeightValid()) {
            weightController.saveWeight(darioTransactionEventEntity, mTimeStamp, getDBAdapter());
        }
    }

    /**
     * Metadata is attached only when InsulinUtils resolves a medication type for the name.
     */
    private void saveSingleInsulin(DarioTransactionEventEntity darioTransactionEventEntity, ValueObject valueObject, String medicationName, MedicationKind kind) {
        Number value = valueObject.getValueInSystemUnits();
        String medicationType = InsulinUtils.getMedicationType(medicationName);

        JsonObject metadataJson = null;
        if(medicationType != null) {
            metadataJson = MetadataDarioEventFactory.getNewInsulinIntakeMetadata(medicationType).toJson();
        }

        // an empty medication name is stored as null
        String eventMedicationName = medicationName != null && medicationName.isEmpty() ? null : medicationName;

        darioTransactionEventEntity.addInsulinIntakeEvent(DarioEventFactory.getNewInsulineIntakeEvent(value.floatValue(), eventMedicationName, kind, "", metadataJson, mTimeStamp));

        // The bus event carries the name as entered, which may be empty, not the null-mapped name
        // stored in the event.
        DarioEventBus.getInstance().post(new InsulinAddedEvent(medicationName));
    }

    /**
     * The transaction set is written before the date-change broadcast, so listeners see the stored
     * data.
     */
    private void saveEvent(DarioTransactionEventEntity darioTransactionEventEntity) {
        getDBAdapter().addTransactionEventsSet(darioTransactionEventEntity);

        if(isEditExistingEvent)
            Dario.getNotificationManager().broadcast(new DarioNotificationDbEventDateChange());
    }

    private float getCurrentTotalCarbs() {
        return getQuickCarbInGrams() + getFoodsCarbsInGrams();
    }

    /**
     * A null list counts as 0 g; an empty list also gives 0.
     */
    private float getFoodsCarbsInGrams() {
        if(sCalculatedCarbs == null)
            return 0;
        float fullValue = 0;
        // A custom item with children counts as the sum of its children times the parent's serving
        // count. Example: children of 10 g and 5 g with 2 servings give 30 g. A custom item
        // without children counts like a plain item.
        for (CarbsItem item : sCalculatedCarbs) {
            if(item instanceof CustomCarbsItem) {
                CustomCarbsItem customItem = ((CustomCarbsItem) item);
                if (customItem.children != null) {
                    float childValue = 0;
                    for (CarbsItem childItem : customItem.children) {
                        float value =  childItem.getCalculatedServingFloatValue();
                        childValue += value;
                    }
                    childValue *= item.currentServingValue;
                    fullValue += childValue;
                }else{
                    float value = item.getCalculatedServingFloatValue();
                    fullValue += value;
                }
            }else{
                float value = item.getCalculatedServingFloatValue();
                fullValue += value;
            }
        }

        return fullValue;
    }

    /**
     * The quick-carbs value is read in user units here, while saveCarbs stores system units.
     */
    private float getQuickCarbInGrams() {
        if(!mDataChecker.isQuickCarbsValid())
            return 0;

        Number carbsValue = mCarbs.getValueObject().getValueInUserUnits();
        return carbsValue.floatValue();
    }

    private void saveCarbs(DarioTransactionEventEntity darioTransactionEventEntity) {
        if(mDataChecker.isQuickCarbsValid()) {
            Number value = mCarbs.getValueObject().getValueInSystemUnits();
            Bitmap bitmap = mCarbs.getPhotoBitmap();

            JsonObject metadataJson = MetadataDarioEventFactory.getNewQuickCarbsMetadata(bitmap != null ?
                    mGetAndAddFoodItemsUseCase.saveImageOfQuickCarb(getContext(), bitmap) : null).toJson();
            // Carbs and calorie events take their time from the transaction event's dts, while
            // insulin and weight events use mTimeStamp.
            darioTransactionEventEntity.addCarbsConsumptionEvent(DarioEventFactory.getNewCarbsConsumptionEvent(value.floatValue(), 0.0f, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts().longValue()));
        }

        if(sCalculatedCarbs != null)
        for (CarbsItem item : sCalculatedCarbs){
            if(item instanceof CustomCarbsItem) {
                CustomCarbsItem customItem = ((CustomCarbsItem) item);
                if (customItem.children != null) {
                    // The combo event is created and added first so that each child carbs event
                    // below can be attached to it. The continue then skips the single-item path
                    // for this parent.
                    DarioEventComboCarbsConsumption comboCarbsEvent = DarioEventFactory.getNewComboCarbsConsumptionEvent(
                            "",
                            MetadataDarioEventFactory.getNewCarbsEventPrototypeMetadata(item.toEventPrototype(true), false).toJson(),
                            darioTransactionEventEntity.getTransactionEvent().getDts());
                    darioTransactionEventEntity.addComboCarbsConsumptionEvent(comboCarbsEvent);
                    for (CarbsItem childItem : customItem.children) {
                        // This scales the child's serving by the parent's serving count, and the
                        // scaled value stays on the child object in sCalculatedCarbs. Example:
                        // parent 2 servings, child 1.5 gives 3. Running this loop again on the
                        // same list would multiply it a second time.
                        childItem.currentServingValue *= item.currentServingValue;
                        float value =  childItem.getCalculatedServingValueInKg();

                        JsonObject metadataJson = MetadataDarioEventFactory.getNewCarbsEventPrototypeMetadata(childItem.toEventPrototype(true), false).toJson();
                        darioTransactionEventEntity.addCarbsConsumptionEvent(DarioEventFactory.getNewCarbsConsumptionEvent(value, 0.0f, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts().longValue()), comboCarbsEvent);
                    }
                    continue;
                }
            }

            // Plain items and custom items without children both land here as one carbs event
            // each.
            float value = item.getCalculatedServingValueInKg();

            JsonObject metadataJson = MetadataDarioEventFactory.getNewCarbsEventPrototypeMetadata(item.toEventPrototype(true), false).toJson();
            darioTransactionEventEntity.addCarbsConsumptionEvent(DarioEventFactory.getNewCarbsConsumptionEvent(value, 0.0f, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts().longValue()));
        }

        // The event is posted whenever the calculated list is non-null, even if that list is
        // empty.
        if(sCalculatedCarbs != null || mDataChecker.isQuickCarbsValid())
            DarioEventBus.getInstance().post(new CarbsAddedEvent());
    }

    private CustomCarbsItem createQuickCarbsItem(String email) {
        // The item is named by the current time formatted with mDateFormatter.
        CustomCarbsItem carbsDetails = new CustomCarbsItem(mDateFormatter.format(new Date()), email);
        carbsDetails.setDate(new Date());
        carbsDetails.currentServing = new CustomCarbsItem.ServingDetails();
        carbsDetails.currentServingValue = 1;
        final String QUICK_CARBS_KEY = "serving";
        LinkedHashMap servingDetailsMap = (LinkedHashMap) mRes.getOptions("servingList").get(QUICK_CARBS_KEY);
        ArrayList rangeArray = (ArrayList) servingDetailsMap.get("range");
        // Range bounds are stored as strings, parsed to float, then rounded. Example: "0.5"
        // becomes 1. Missing "servingList", "serving", "range" or "step" entries fail with a cast
        // or null error.
        Float lower = Float.valueOf((String) rangeArray.get(0));
        Float upper = Float.valueOf((String) rangeArray.get(1));
        String label = (String) servingDetailsMap.get("title");
        carbsDetails.currentServing.serving_id = QUICK_CARBS_KEY;
        carbsDetails.currentServing.step = Integer.valueOf((String) ((ArrayList) servingDetailsMap.get("step")).get(0));
        carbsDetails.currentServing.lower = Math.round(lower.floatValue());
        carbsDetails.currentServing.upper = Math.round(upper.floatValue());
        carbsDetails.currentServing.label = label;

        carbsDetails.currentServing.nutritionValues = new CustomCarbsItem.ServingDetails.NutritionValues();
        carbsDetails.currentServing.nutritionValues.carbohydrate = new CustomCarbsItem.ServingDetails.Carbohydrate();

        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey = mCarbs.getValueObject().getLabelForUserUnits();
        // The amount per serving is the quick-carbs value in system units, labelled with the
        // user-unit name.
        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey = mCarbs.getValueObject().getValueInSystemUnits().doubleValue();
        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey = "carbohydrate";
        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey = "Carbs";
        return carbsDetails;
    }

    private void saveBurnCalories(DarioTransactionEventEntity darioTransactionEventEntity) {
        if (mDataChecker.isCaloriesValid()) {
            Number value = mBurntCalories.getValueObject().getValueInSystemUnits();
            darioTransactionEventEntity.addCaloriesBurntEvent(DarioEventFactory.getNewCaloriesBurntEvent(value.floatValue(), "", null, darioTransactionEventEntity.getTransactionEvent().getDts()));
        }
        if(sCalculatedActivities != null)
        for (ActivityType activity : sCalculatedActivities){
            // This needs mWeightProperty, which readData sets only when "fwgt" is present. The
            // stored value must parse as a float.
            float burnedCaloriesCalculated =  activity.getBurnedCalories(Float.parseFloat(mWeightProperty.getValue().toString()), mRes);
            JsonObject metadataJson = MetadataDarioEventFactory.getNewEventPrototypeMetadata(activity.toEventPrototype()).toJson();
            darioTransactionEventEntity.addCaloriesBurntEvent(DarioEventFactory.getNewCaloriesBurntEvent(burnedCaloriesCalculated, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts()));
        }
    }

    private void addMetadataToGlucoseMeasurementEvent(DarioEventGlucoseMeasurement darioEventGlucoseMeasurement) {
        // Any missing key or a failed cast ends the whole block. The error is only logged, and the
        // event is then saved without metadata.
        try {
            HashMap<String, DarioEventStaticDataChange> staticData = getDBAdapter().getStaticData(new String[]{"flga", "ahcp", "fuga","aftr","aprr","apor","abtr","agtr","iasm"});
            DarioEventStaticDataChange autoSendSmsObject = staticData.get("iasm");
            DarioEventStaticDataChange lowGlucoseObject = staticData.get("flga");
            DarioEventStaticDataChange highGlucoseObject = staticData.get("fuga");
            JsonArray fastingObject = (JsonArray) staticData.get("aftr").getValue();
            JsonArray premealObject = (JsonArray) staticData.get("aprr").getValue();
            JsonArray postMealObject = (JsonArray) staticData.get("apor").getValue();
            JsonArray bedtimeObject = (JsonArray) staticData.get("abtr").getValue();
            JsonArray generalRangeObject = (JsonArray) staticData.get("agtr").getValue();

            ArrayList<Float> arrayOfFastingTargets = DarioUtils.convertJsonArray2ArrayList(fastingObject);
            ArrayList<Float> arrayOfPreMealTargets = DarioUtils.convertJsonArray2ArrayList(premealObject);
            ArrayList<Float> arrayOfPostMealTargets = DarioUtils.convertJsonArray2ArrayList(postMealObject);
            ArrayList<Float> arrayOfBedtimeTargets = DarioUtils.convertJsonArray2ArrayList(bedtimeObject);
            ArrayList<Float> arrayOfGeneralRangeTargets = DarioUtils.convertJsonArray2ArrayList(generalRangeObject);
            float lowGlucose = Float.parseFloat(lowGlucoseObject.getValue().toString());
            float highGlucose = Float.parseFloat(highGlucoseObject.getValue().toString());

            // The check is strictly below the low limit, so a value equal to it is not hypo.
            boolean isHypo = darioEventGlucoseMeasurement.getGlucoseValue() < lowGlucose;

            // The SMS metadata comes from the holder as it was before this call, before any
            // replacement below.
            MetadataDarioEvent<MetadataExtraGlucoseMeasurement> glucoseMeasurementMetadataDarioEvent =
                    MetadataDarioEventFactory.getNewGlucoseMeasurementMetadata(
                            darioEventGlucoseMeasurement.getGlucoseValue(), lowGlucose, highGlucose,
                            arrayOfFastingTargets, arrayOfPreMealTargets, arrayOfPostMealTargets,
                            arrayOfBedtimeTargets, arrayOfGeneralRangeTargets,
                            mHypoEventDataHolder == null ? null : mHypoEventDataHolder.getSmsMetadata(),
                            isHypo);

            if(isHypo) {
                DarioEventBus.getInstance().post(new HypoAddedActionEvent());
                // A holder that came from the glucometer is kept as is. Otherwise a new one is
                // built and an SMS client is started for this value.
                if (mHypoEventDataHolder == null || !mHypoEventDataHolder.isFromGlucometer()) {
                    mHypoEventDataHolder = new DataEntryHypoSmsEventDataHolder();
                    mHypoEventDataHolder.setHypoWarningSmsMessage(MessageUtils.startSMSClientForHypoMeasurement((BaseFragment) getParentFragment(), darioEventGlucoseMeasurement.getGlucoseValue(),mLatitude,mLongitude,false));
                    mHypoEventDataHolder.setMetadata(glucoseMeasurementMetadataDarioEvent);
                    mHypoEventDataHolder.setEvent(darioEventGlucoseMeasurement);
                    mHypoEventDataHolder.setFromGlucometer(generalFromGlucometer);
                    mHypoEventDataHolder.applyMetadataIfNecessary();
                }
            }
            darioEventGlucoseMeasurement.setMetadata(glucoseMeasurementMetadataDarioEvent.toJson());
            // The holder is cleared after every measurement, so it applies to one event only.
            mHypoEventDataHolder = null;
        }catch (Exception ex){
            DarioUtils.log(ex.getMessage());
        }
    }

    /**
     * A missing flag counts as false.
     */
    private boolean isAutoSendHypoSms(DarioEventStaticDataChange object) {
        return object != null && FlagPropertyUtils.isValueTrue(object.getValue());
    }

    private void readData() {
        DarioEventStaticDataChange fastingObject = null,preMealObject = null,
                postMealObject = null, bedtimeObject = null, generalRangeObject = null,
                lowGlucoseObject = null, highGlucoseObject = null, bolusMedicationObject = null,
                basalMedicationObject = null, weightObject = null;
        try {
            HashMap<String, DarioEventStaticDataChange> staticData
                    = getDBAdapter().getStaticData(new String[]{"sglu","aftr","aprr","apor","abtr","agtr","flga","fuga","sblm","sbsm","aumd","fwgt"});
            mBgUnitProperty = staticData.get("sglu");
            mFlagProperty = staticData.get("aumd");
            fastingObject = staticData.get("aftr");
            preMealObject = staticData.get("aprr");
            postMealObject = staticData.get("apor");
            bedtimeObject = staticData.get("abtr");
            generalRangeObject = staticData.get("agtr");
            lowGlucoseObject = staticData.get("flga");
            highGlucoseObject = staticData.get("fuga");
            bolusMedicationObject = staticData.get("sblm");
            basalMedicationObject = staticData.get("sbsm");
            weightObject = staticData.get("fwgt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Infinite bounds are the default, so a missing or unread target imposes no limit.
        mFastingTarget = new float[2];
        mFastingTarget[0] = Float.NEGATIVE_INFINITY;
        mFastingTarget[1] = Float.POSITIVE_INFINITY;

        if(fastingObject != null) {
            JsonArray value = (JsonArray) fastingObject.getValue();

            if (value != null) {
                // Each stored range must hold at least two elements, start then end.
                float rangeStart = value.get(0).getAsFloat();
                float rangeEnd = value.get(1).getAsFloat();
                mFastingTarget[0] = rangeStart;
                mFastingTarget[1] = rangeEnd;
            }
        }
        mPreMealTarget = new float[2];
        mPreMealTarget[0] = Float.NEGATIVE_INFINITY;
        mPreMealTarget[1] = Float.POSITIVE_INFINITY;
        if(preMealObject != null) {
            JsonArray valueArray = (JsonArray) preMealObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mPreMealTarget[0] = rangeStart;
                mPreMealTarget[1] = rangeEnd;
            }
        }
        mPostMealTarget = new float[2];
        mPostMealTarget[0] = Float.NEGATIVE_INFINITY;
        mPostMealTarget[1] = Float.POSITIVE_INFINITY;
        if(postMealObject != null) {
            JsonArray valueArray = (JsonArray) postMealObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mPostMealTarget[0] = rangeStart;
                mPostMealTarget[1] = rangeEnd;
            }
        }
        mBedtimeTarget = new float[2];
        mBedtimeTarget[0] = Float.NEGATIVE_INFINITY;
        mBedtimeTarget[1] = Float.POSITIVE_INFINITY;
        if(bedtimeObject != null) {
            JsonArray valueArray = (JsonArray) bedtimeObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mBedtimeTarget[0] = rangeStart;
                mBedtimeTarget[1] = rangeEnd;
            }
        }

        mGeneralRangeTarget = new float[2];
        mGeneralRangeTarget[0] = Float.NEGATIVE_INFINITY;
        mGeneralRangeTarget[1] = Float.POSITIVE_INFINITY;
        if(generalRangeObject != null) {
            JsonArray valueArray = (JsonArray) generalRangeObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mGeneralRangeTarget[0] = rangeStart;
                mGeneralRangeTarget[1] = rangeEnd;
            }
        }


        // When absent, the previous value is kept, which is 0 on the first read.
        if (lowGlucoseObject != null && lowGlucoseObject.getValue() != null) {
            mLowGlucose = ((Number)lowGlucoseObject.getValue()).floatValue();
        }

        if (highGlucoseObject != null && highGlucoseObject.getValue() != null) {
            // Only the high limit goes through getCorrectedGlucoseRangeValue; the low limit is
            // used as stored.
            mHighGlucose = DarioUtils.getCorrectedGlucoseRangeValue(((Number)highGlucoseObject.getValue()).floatValue());
        }

        if(bolusMedicationObject != null && bolusMedicationObject.getValue() != null) {
            mInsulinController.setBolusMedication(bolusMedicationObject.getValue().toString());
        }

        if(basalMedicationObject != null && basalMedicationObject.getValue() != null) {
            mInsulinController.setBasalMedication(basalMedicationObject.getValue().toString());
        }

        // An absent weight keeps any earlier mWeightProperty rather than clearing it.
        if(weightObject != null)
            mWeightProperty = weightObject;
    }
}
