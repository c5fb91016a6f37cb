package com.cynevia.darioandroid.fragments.entry;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.FontEditText;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.PersonalProfileTextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.event.DarioEventCaloriesBurnt;
import com.cynevia.darioandroid.database.event.DarioEventCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventInsulinIntake;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioEventWeightMeasurement;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.EventPrototype.CaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.LocalizationCaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.RunKeeperCaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.database.event.MedicationKind;
import com.cynevia.darioandroid.fatsecret.Credentials;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.metadata.MetadataExtraTransactionEvent;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.functions.Action1;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener, LocationListener, UpdateListener<MembershipModel>{

    private DarioEventTransaction mDarioTransactionEvent;
    private DataEntryInsulinController mInsulinController;
    private DataEntryWeightController weightController;
    private ValueObject mGlucoseValueObject;
    private AbstractWheel mGlucoseRule;
    private float mHighGlucose;
    private float mLowGlucose;
    private AbstractWheel mBurntCaloriesRule;
    private ArrayList<String> mTagsList;
    private long mTimeStamp;
    private DataChecker mDataChecker;
    private PersonalProfileTextRowWithDropDown mTags;
    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private DataEntryGlucoseHeaderView mGlucoseHeaderView;
    private Long mGlucometerDeviseId;
    private boolean generalFromGlucometer;
    private long existingEventId;
    private boolean fromGlucometer;
    private float mGlucometerValue;
    private TextView mGlucoseInfoTextView;
    private DarioEventStaticDataChange mWeightProperty;
    private TextView mLocationSectionLowerText;
    private TextView mLocationSectionUpperText;
    private LeftSlidableItemView mGlucoseSlidableItemView;
    private LeftSlidableItemView mCarbsSlidableItemView;
    private LeftSlidableItemView mBurntCaloriesSlidableItemView;

    private boolean mIsWaitingCarbsFragment;

    /**
     * Static, so all instances share one credentials object and its availability flag.
     */
    private static Credentials fatsecretCredentials;
    private static boolean fatsecretCredentialsAreAvaible;

    /**
     * Static state shared with the extended calories and carbs screens; it outlives this fragment
     * instance.
     */
    public static Number sCaloriesBurntValue;
    private static Number sCarbsValue;
    public static ArrayList<ActivityType> sCalculatedActivities;
    public static ArrayList<CarbsItem> sCalculatedCarbs;
    public static boolean sReloadCarbs;
    private IGetAndAddFoodItemsUseCase mGetAndAddFoodItemsUseCase;

    /**
     * Loads a stored transaction event by existingEventId and fills every section from it. The id
     * must refer to a transaction event because of the cast.
     */
    private void applyDataFromEvent() {
        mDarioTransactionEvent = (DarioEventTransaction) getDBAdapter().findEventById(existingEventId);
        DarioTransactionEventEntity eventEntity;
        eventEntity = getDBAdapter().getTransactionEventEntities(mDarioTransactionEvent);
        if (eventEntity == null) {
            DarioUtils.logE(this.getClass().getName() + ": " + "applyDataFromEvent() : transaction event with <id=" + existingEventId + "> was not found");
        } else {
            // -1 is the "no coordinate" value, matching the field defaults.
            mLatitude = eventEntity.getTransactionEvent().getLatitude() == null? -1 : eventEntity.getTransactionEvent().getLatitude();
            mLongitude = eventEntity.getTransactionEvent().getLongitude() == null? -1 : eventEntity.getTransactionEvent().getLongitude();

            String addressString = checkAddressString(eventEntity.getTransactionEvent().getAddress());
            if (addressString != null) {
                // Double spaces mark the split between the upper and lower lines when present;
                // otherwise the text splits at the first space only, so "A B C" gives "A" and "B
                // C". Only an exact two-part result is shown, so an address with more than one
                // double space leaves both lines unchanged.
                String[] addressParts = addressString.contains("  ") ? addressString.split("  ") : addressString.split(" ", 2);
                if (addressParts.length == 2) {
                    mLocationSectionUpperText.setText(addressParts[0]);
                    mLocationSectionLowerText.setText(addressParts[1]);
                }
            }

            mNotesEditText.setText(eventEntity.getTransactionEvent().getNote());

            MetadataDarioEvent<MetadataExtraTransactionEvent> metadata = (MetadataDarioEvent<MetadataExtraTransactionEvent>) MetadataDarioEvent.fromJson(eventEntity.getTransactionEvent().getMetadata(),
                    new TypeToken<MetadataDarioEvent<MetadataExtraTransactionEvent>>(){});
            if (metadata != null){
                if (metadata.getData().getExtra() != null) {
                    mTagsList = metadata.getData().getExtra().getTagsArray();
                }
                // Applied only when metadata exists. Without metadata, mTagsList keeps whatever it
                // held before.
                if (mTagsList == null) {
                    mTagsList = new ArrayList<>();
                }
            }

            // The timestamp must be set before fillDate() reads it.
            mTimeStamp = eventEntity.getTransactionEvent().getDts();
            fillDate();

            if (eventEntity.getGlucoseMeasurementEvent() != null) {
                fromGlucometer = GlucoseUtils.isGlucometerMeasurement(eventEntity.getGlucoseMeasurementEvent());
                if (fromGlucometer) {
                    mGlucometerDeviseId = eventEntity.getGlucoseMeasurementEvent().getGlucometerID();
                    mGlucometerValue = eventEntity.getGlucoseMeasurementEvent().getGlucoseValue();
                }

                mGlucoseValueObject = getGlucoseValueObject(eventEntity.getGlucoseMeasurementEvent().getGlucoseValue());
                // The formatter is applied to the value object just created, so this must follow
                // its creation.
                applyNumberFormatterForGlucoseRulerValueObject();
                updateMealReference(MealReference.getConstantfromValue(eventEntity.getGlucoseMeasurementEvent().getMealReference()));
                updateMealReferenceView();

                mGlucoseValueView.setVisibility(View.VISIBLE);
                mGlucoseInfoTextView.setVisibility(View.VISIBLE);
                addGlucoseButtonsContainer.setVisibility(View.GONE);

                mGlucoseValueView.setValueObject(mGlucoseValueObject);
                // Glucometer readings cannot be slid or changed, so the ruler adapter is attached
                // only for manual values.
                if (fromGlucometer || generalFromGlucometer) {
                    mGlucoseSlidableItemView.setAllowSlide(false);
                } else {
                    setAdapterToRule(mGlucoseRule, mGlucoseValueObject);
                }

                loadRangesFromEvent(eventEntity.getGlucoseMeasurementEvent());
                // Runs after loadRangesFromEvent() so the ranges stored with the event, not the
                // current ones, decide the check.
                checkGlucoseRanges();
            }
            List<DarioEventInsulinIntake> intakes = eventEntity.getInsulinIntakeEventList();
            if (intakes != null) {
                for (DarioEventInsulinIntake intake : intakes) {
                    ValueObject value = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, intake.getInsulineUnits());
                    // Every kind other than BASAL is treated as bolus. With several intakes of one
                    // kind, the last one wins.
                    if (intake.getMedicationKind().equals(MedicationKind.BASAL)) {
                        mInsulinController.setBasalMedication(intake.getMedicationType());
                        mInsulinController.setBasalValue(value);
                    } else {
                        mInsulinController.setBolusMedication(intake.getMedicationType());
                        mInsulinController.setValue(value);
                    }
                }
            }
            DarioEventWeightMeasurement weightMeasurementEvent = eventEntity.getWeightMeasurementEvent();
            if (weightMeasurementEvent != null){
                ValueObject value = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, weightMeasurementEvent.getWeightValue());
                weightController.setValue(value);
            }

            if (eventEntity.getCaloriesBurntEvents() != null) {
                DarioEventCaloriesBurnt[] burntEvents = eventEntity.getCaloriesBurntEvents();
                float caloriesValue = 0.0f;
                LinkedHashMap options = mRes.getOptions("METValues");
                // Static and replaced on each load, so the previous event's activities never carry
                // over.
                sCalculatedActivities = new ArrayList();
                // Events carrying a prototype become calculated activities. Events without one, or
                // whose metadata fails to parse, set the plain value instead. That value is
                // overwritten, not summed, so with several such events the last one wins.
                for (DarioEventCaloriesBurnt burntEvent : burntEvents) {
                    try {
                        CaloriesEventPrototype eventPrototype = CaloriesEventPrototype.fromMetadata(burntEvent.getMetadata());
                        if (eventPrototype != null) {
                            // Prototype subclasses other than these two are skipped and add
                            // nothing to the total.
                            if (eventPrototype instanceof RunKeeperCaloriesEventPrototype) {
                                sCalculatedActivities.add(new RunKeeperActivityType((RunKeeperCaloriesEventPrototype) eventPrototype));
                            } else if (eventPrototype instanceof LocalizationCaloriesEventPrototype) {
                                ActivityType activityType = ActivityType.fromEventPrototype((LinkedHashMap) eventPrototype.toHashMap(),
                                        options, null);
                                activityType.setIntensity(((LocalizationCaloriesEventPrototype) eventPrototype).kCaloriesEventPrototypeIntensityKey);
                                // The duration is in seconds and is split into whole hours and
                                // minutes, dropping leftover seconds. For example, 5400 gives 1
                                // hour and 30 minutes.
                                activityType.setHours((int) (((LocalizationCaloriesEventPrototype) eventPrototype).kCaloriesEventPrototypeDurationKey / 3600));
                                activityType.setMinutes((((int) (((LocalizationCaloriesEventPrototype) eventPrototype).kCaloriesEventPrototypeDurationKey % 3600)) / 60));
                                sCalculatedActivities.add(activityType);
                            }
                        } else {
                            caloriesValue = burntEvent.getEnergyBurnt();
                        }
                    } catch (Exception e) {
                        caloriesValue = burntEvent.getEnergyBurnt();
                    }
                }

                // Stays 0 when every event has a prototype; the activities list then carries the
                // data.
                sCaloriesBurntValue = caloriesValue;
                applyCaloriesData();
            }

            if (eventEntity.getCarbsConsumptionEventsArray() != null) {
                DarioEventCarbsConsumption[] consumptionEvents = eventEntity.getCarbsConsumptionEventsArray();
                float carbsValue = 0.0f;
                sCalculatedCarbs = new ArrayList();
                // As with calories, the plain carbs value comes from the last event without a
                // usable prototype rather than a sum.
                for (DarioEventCarbsConsumption consumptionEvent : consumptionEvents) {
                    try {
                        CarbsEventPrototype eventPrototype = CarbsEventPrototype.fromMetadata(consumptionEvent.getMetadata());
                        if (eventPrototype != null) {
                            CarbsItem item = CarbsItem.fromEventPrototype(eventPrototype.toHashMap(), getDBAdapter(), mRes, null);
                            Float value = consumptionEvent.getCarbsNetWeight();
                            // A stored net weight replaces the item's own weight only when it is
                            // positive.
                            if (value != null && value > 0 && item != null) {
                                item.setCarbsNetWeight(value);
                            }
                            if (item != null) {
                                sCalculatedCarbs.add(item);
                            }
                        } else {
                            try {
                                if (consumptionEvent.getMetadata() != null) {
                                    JsonArray array = (JsonArray) consumptionEvent.getMetadata().get("externalData");
                                    // Only the first external-data entry is used to look up an
                                    // image. Any failure during the lookup is printed and does not
                                    // stop the carbs value being read below.
                                    if (array != null && array.get(0) != null) {
                                        JsonObject itemObj = (JsonObject) array.get(0);
                                        String id = itemObj.get("id").getAsString();
                                        if (id != null) {
                                            mGetAndAddFoodItemsUseCase.getImageOfQuickCarb(id).subscribe(new Action1<Bitmap>() {
                                                @Override
                                                public void call(final Bitmap bitmap) {
                                                    // The image callback may arrive off the UI thread,
                                                    // so the view update is posted there.
                                                    mContainerActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The first bitmap to arrive is kept; later ones
                                                            // never replace a photo already shown.
                                                            if (mCarbs.getPhotoBitmap() == null) {
                                                                mCarbs.setPhotoBitmap(bitmap);
                                                            }
                                                        }
                                                    });
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {

                                                }
                                            });
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            carbsValue = consumptionEvent.getCarbsNetWeight();
                        }
                    } catch (Exception e) {
                        carbsValue = consumptionEvent.getCarbsNetWeight();
                    }
                }

                sCarbsValue = carbsValue;
                applyCarbsData();
            }

            // Runs last, after every section has been filled from the event.
            mDataChecker.checkAll();
        }
    }

    /**
     * Copies only the first two values into the target, which must hold at least two slots. A null
     * or shorter source leaves the target unchanged.
     */
    private static void saveRange(float[] targetRange, ArrayList<Float> sourceRange) {
        if (sourceRange == null || sourceRange.size() < 2) {
            return;
        }

        targetRange[0] = sourceRange.get(0);
        targetRange[1] = sourceRange.get(1);
    }

    private void loadRangesFromEvent(DarioEventGlucoseMeasurement event) {
        MetadataDarioEvent<MetadataExtraGlucoseMeasurement> eventMetadata = MetadataDarioEvent.fromJson(event.getMetadata(),
                new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>(){});
        // An event without metadata keeps the ranges and alert levels already loaded.
        if (eventMetadata == null) {
            return;
        }

        MetadataExtraGlucoseMeasurement glucoseMeasurement = eventMetadata.getData().getExtra();
        MetadataRanges ranges = glucoseMeasurement.getMetadataRanges();

        saveRange(mFastingTarget, ranges.getFastingPropertyRangeExtremumsArray());
        saveRange(mGeneralRangeTarget, ranges.getGeneralRangePropertyRangeExtremumsArray());
        saveRange(mBedtimeTarget, ranges.getBedTimePropertyRangeExtremumsArray());
        saveRange(mPreMealTarget, ranges.getPreMealPropertyRangeExtremumsArray());
        saveRange(mPostMealTarget, ranges.getPostMealPropertyRangeExtremumsArray());

        // The hypo and hyper alert levels come from the event too, replacing the current ones.
        mLowGlucose = ranges.getHypoAlertLevel();
        mHighGlucose = ranges.getHyperAlertLevel();
    }

    private void applyCaloriesData() {
        if (sCalculatedActivities != null) {
            float caloriesValue = 0.0f;
            // The weight is read once from static data under "fwgt" and cached. Without it,
            // activities are still listed but their extended value stays 0.
            if (mWeightProperty == null){
                mWeightProperty  = (DarioEventStaticDataChange) getDBAdapter().getStaticData(new String[]{"fwgt"}).get("fwgt");
            }
            if (mWeightProperty != null) {
                if (mWeightProperty.getValue() != null) {
                    for (ActivityType activityType : sCalculatedActivities) {
                        // The weight is parsed from its string form, so a non-numeric value throws
                        // NumberFormatException.
                        caloriesValue += activityType.getBurnedCalories(Float.parseFloat(mWeightProperty.getValue().toString()), mRes);
                    }
                }
            }
            if (sCalculatedActivities.size() > 0) {
                mBurntCalories.setIsExtendedMode(true);
            } else {
                mBurntCalories.setIsExtendedMode(false);
            }
            mBurntCalories.setExtendedValue(caloriesValue);
        } else {
            mBurntCalories.setIsExtendedMode(false);
        }
        ValueObject valueObject = ValueFactory.newObjectForBurntCalories(mRes, sCaloriesBurntValue);
        mBurntCalories.setValue(valueObject);
        setAdapterToRule(mBurntCaloriesRule, valueObject, 10.0f, 10);
    }

    private void applyCarbsData() {
        if (sCalculatedCarbs != null) {
            float carbsValue = 0.0f;
            if (!sCalculatedCarbs.isEmpty()) {
                for (CarbsItem item : sCalculatedCarbs) {
                    if (item.getCarbsNetWeight() != null) {
                        carbsValue += item.getCarbsNetWeight();
                    } else {
                        // Falls back to the calculated serving value when an item has no net
                        // weight.
                        carbsValue += item.getCalculatedServingValueInKg();
                    }
                }
            }

            if (sCalculatedCarbs.size() > 0) {
                mCarbs.setIsExtendedMode(true);
                // In extended mode a missing plain value becomes 0 so the factory below always
                // gets a number.
                if (sCarbsValue == null) {
                    sCarbsValue = 0;
                }
            } else {
                mCarbs.setIsExtendedMode(false);
            }
            mCarbs.setExtendedValue(carbsValue);
        } else {
            mCarbs.setIsExtendedMode(false);
        }
        ValueObject valueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), sCarbsValue);
        mCarbs.setValue(valueObject);
    }

    /**
     * The credentials are static and created once per process. Both callbacks resume a pending
     * navigation, so a failed refresh still opens the carbs screen, flagged as unavailable.
     */
    private void initCredentials() {
        if (fatsecretCredentials != null) {
            return;
        }
        fatsecretCredentialsAreAvaible = false;
        fatsecretCredentials = new Credentials(new Credentials.OnLoadListener() {
            @Override
            public void credebtialsDidRefresh(Credentials credentials) {
                fatsecretCredentialsAreAvaible = true;
                goToCarbsFragmentIfWaiting();
            }

            @Override
            public void credebtialsDidFailToRefresh(Credentials credentials, Credentials.Error error) {
                fatsecretCredentialsAreAvaible = false;
                goToCarbsFragmentIfWaiting();
            }
        });
    }

    private void goToCarbsFragmentIfWaiting() {
        if (mIsWaitingCarbsFragment)
            goToCarbsFragment();
    }

    /**
     * The waiting flag is cleared first and set again only while refreshing. That lets the refresh
     * listener navigate once the refresh finishes. The one-second task below navigates anyway if
     * it does not.
     */
    private void goToCarbsFragment() {
        mIsWaitingCarbsFragment = false;
        // States other than IDLE, ERROR and REFRESHING do nothing and leave the waiting flag
        // cleared.
        switch (fatsecretCredentials.getState()) {
            case IDLE:
            case ERROR:
                swapToCarbs();
                break;
            case REFRESHING:
                //show some progress
                mIsWaitingCarbsFragment = true;
                //starting delay
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        //wait 1 second

                        try {

                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mContainerActivity.dismissProgressDialog();
                        swapToCarbs();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The dialog is shown after the task starts, but onPostExecute runs at least a
                // second later, so the dismiss still comes after this show.
                mContainerActivity.showIntermediateProgressDialog();
                break;
        }
    }
    private long mLastSwapTime = -1;
    /**
     * Returns false for any call within 1000 ms of the last accepted one, so two triggers
     * (listener and delayed task) open the carbs screen only once. The initial -1 lets the first
     * call through.
     */
    private boolean checkSwapTime () {
        if (System.currentTimeMillis() < mLastSwapTime + 1000) {
            return false;
        }
        mLastSwapTime = System.currentTimeMillis();
        return true;
    }
    private void swapToCarbs() {
        if(!checkSwapTime()){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("FatsecretResponse_KEY", fatsecretCredentials.getResponse());
        bundle.putBoolean("fatsecretCredentialsAreAvaible", fatsecretCredentialsAreAvaible);
        // The static flag and value let the carbs screen and the return path keep the value
        // entered here across the switch.
        sReloadCarbs = true;
        sCarbsValue = mCarbs.getValueObject().getValueInSystemUnits();
        mContainerActivity.hideActionSheet();
        if (mContainerActivity != null) {
            final DataEntryFragment entryFragment = this;
            // Posted to the UI thread because this can be reached from the credentials listener.
            mContainerActivity.runOnUiThread(() -> entryFragment.mContainerActivity.getScreenSwitchController().switchChildFragment(DataEntryExtendedCarbsFragment.class, entryFragment, bundle, mFm));
        }
    }

    /**
     * Puts every section straight into its final visible and enabled state, without the header
     * animation.
     */
    private void initWithoutAnimation() {
        mGlucoseHeaderView.setSubHeaderBackgroundVisibility(View.VISIBLE);
        mGlucoseHeaderView.setHeaderDropVisibility(View.GONE);
        mGlucoseHeaderView.setHeaderIconLeftAlignment();
        mGlucoseHeaderView.setSubHeaderTitleVisibility(View.VISIBLE);

        mGlucoseContainer.setVisibility(View.VISIBLE);
        mCarbsSlidableItemView.setVisibility(View.VISIBLE);
        mInsulinController.getInsulinRow().setVisibility(View.VISIBLE);
        weightController.getWeightRow().setVisibility(View.VISIBLE);
        mBurntCaloriesSlidableItemView.setVisibility(View.VISIBLE);
        mTags.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);
        mGlucoseValueLayout.setEnabled(true);
        mCarbsSlidableItemView.setEnabled(true);
        mInsulinController.getInsulinRow().setEnabled(true);
        weightController.getWeightRow().setEnabled(true);
        mBurntCaloriesSlidableItemView.setEnabled(true);
        mTags.setEnabled(true);
        mDateSection.setEnabled(true);
        mLocationSection.setEnabled(true);
    }

    private View mGlucoseValueLayout;
    private DarioInputValueView mGlucoseValueView;
    private View mGlucoseContainer;
    private View addGlucoseButtonsContainer;
    private View mBottomView;
    private double mLongitude = -1;
    private double mLatitude = -1;
    private View mDateSection;
    private View mLocationSection;
    private FontEditText mNotesEditText;

    //Fasting
    private float[] mFastingTarget;
    //General
    private float[] mGeneralRangeTarget;
    //Before sleep
    private float[] mBedtimeTarget;
    //Pre meal
    private float[] mPreMealTarget;
    //Post meal
    private float[] mPostMealTarget;
}
