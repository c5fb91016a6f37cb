package com.cynevia.darioandroid.fragments.entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.PersonalProfileTextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueViewRow;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.insulin.InsulinCalculatorFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.popups.ListPopupsController;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.io.File;
import java.util.ArrayList;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener, LocationListener, UpdateListener<MembershipModel> {


    /**
     * These statics are shared by every instance of this fragment and outlive any one of them.
     */
    public static boolean sReloadCalories = false;
    public static Number sCaloriesBurntValue = null;
    public static ArrayList<CarbsItem> sCalculatedCarbs = null;
    public static ArrayList<ActivityType> sCalculatedActivities = null;
    private MealReference mMealReference = MealReference.NONE;
    private DarioInputValueView mGlucoseValueView;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private DataEntryInsulinController mInsulinController;
    private DataEntryWeightController weightController;
    private PersonalProfileTextRowWithDropDown mTags;

    private AbstractWheel mCarbsRule;
    private AbstractWheel mBurntCaloriesRule;

    private boolean fromGlucometer;
    private DataChecker mDataChecker;

    private LeftSlidableItemView mCarbsSlidableItemView;
    private LeftSlidableItemView mBurntCaloriesSlidableItemView;
    private DarioEventStaticDataChange mFlagProperty;
    private DarioEventStaticDataChange mBgUnitProperty;
    private boolean mFirstCaloriesVisit;

    private LinearLayout mGlucoseDropDownContainer;


    private ValueObject getGlucoseValueObject(Number startValue) {
        ValueObject glucoseValueObject;
        if (mBgUnitProperty != null) {
            glucoseValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(mRes, mBgUnitProperty, startValue);
        } else {
            glucoseValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(mRes, getDBAdapter(), startValue);
        }

        // The 0.5 minimum applies only when the unit property is loaded and set to mmoll. With no
        // property, the object is built from the database adapter and no minimum is set.
        if (mBgUnitProperty != null && mBgUnitProperty.getValue().equals("mmoll")) {
            glucoseValueObject.getNumberFormatterForUserUnits().setMinimum(0.5f);
        }

        return glucoseValueObject;
    }


    private void initRows(LayoutInflater inflater) {

        // carbs row
        ValueObject carbsValueObject = mCarbs.getValueObject();
        // A new carbs object starts with a null value. If the factory still returns null, the
        // method returns here, and the insulin, weight and burnt calories rows are never wired.
        if (carbsValueObject == null) {
            carbsValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), null);
            mCarbs.setValue(carbsValueObject);
            if (carbsValueObject == null) {
                return;
            }
        }

        View rule = inflater.inflate(R.layout.data_entry_rule, null);
        mCarbsRule = (AbstractWheel) rule.findViewById(R.id.rule);

        // A carbs unit labelled with the VFozTypeTitleLabel string gets the boolean rule overload;
        // any other unit gets step arguments 1f and 1.
        if (carbsValueObject.getLabelForUserUnits().equals(mRes.getString("VFozTypeTitleLabel"))) {
            setAdapterToRule(mCarbsRule, carbsValueObject, true);

        } else {
            setAdapterToRule(mCarbsRule, carbsValueObject, 1f, 1);
        }
        setAntiSlidableOnTouchListener(mCarbs, mCarbsSlidableItemView);
        mCarbs.addViewToDropDownContainer(rule);

        // Only one drop-down stays open at a time. Opening this one hides the others, seeds the
        // value, and closes any open slide on the row.
        mCarbs.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mInsulinController.hideDropDown();
                weightController.hideDropDown();
                mBurntCalories.hideDropDown();
                mTags.hideDropDown();
                checkCarbsValue();
                mCarbsSlidableItemView.closeSlide();
            }
        });

        // Opening the drop-down seeds an empty value with 0 so the wheel has a position. Closing
        // it turns a 0 back into null, so a row that was only opened stays empty.
        mCarbs.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
            @Override
            public void handleDropDownHideAction() {
                ValueObject valueObject = mCarbs.getValueObject();
                if (valueObject.getValueInSystemUnits() != null && valueObject.getValueInSystemUnits().floatValue() == 0) {
                    valueObject.setValueInSystemUnits(null);
                    mCarbs.setValue(valueObject);
                }
            }
        });

        mCarbs.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCarbsFragment();
            }
        });

        mCarbs.turnOnPhoto();

        mCarbs.setUploadPhotoListener(new DataEntryValueViewRow.IUploadPhotoListener() {
            @Override
            public void handleUploadPhotoAction() {
                showChoosePhotoPopup();
            }
        });

        mCarbs.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                // Clearing the value with minus also drops the carbs list calculated on the
                // extended screen, so it is not reused for an empty row.
                sCalculatedCarbs = null;
                mDataChecker.checkCarbs();
            }
        });


        // insulin row
        mInsulinController.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                weightController.hideDropDown();
                mCarbs.hideDropDown();
                mBurntCalories.hideDropDown();
                mTags.hideDropDown();

                checkInsulinValue();
                mInsulinController.getInsulinRow().closeSlide();
            }
        });

        mInsulinController.setInfoButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainerActivity.getPopupsController().showTopAlignedPopup(
                        getStringByKey("IPMeasurementTitle"), getStringByKey("IPQDEInsulinMessage"),
                        getStringByKey("QDECloseTitle"), false);
            }
        });

        mInsulinController.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                mDataChecker.checkInsulin();
            }
        });

        mInsulinController.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens until checkSwapTime passes; the same gate guards the calories
                // screen.
                if (!checkSwapTime()) return;
                if (!FlagPropertyUtils.isInsulinCalculatorAlertShown(mFlagProperty)) {
                    mContainerActivity.showAlertInsulinManagementWarning(new IAlertDialogResultListener() {
                        @Override
                        public void onResult(AlertDialogFragment fragment, int resultCode) {
                            fragment.dismiss();
                            // Result code 1 leaves the flag unset, so the warning appears again on
                            // the next tap.
                            if (resultCode == 1) {
                                return;
                            }
                            // The flag is set before it is saved. A failed save is ignored and the
                            // calculator still opens.
                            FlagPropertyUtils.setInsulinCalculatorAlertShownFlagValue(mFlagProperty,
                                    true);
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        getDBAdapter().setStaticData(mFlagProperty);
                                    } catch (Exception ignored) {
                                    }
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            showInsulinDosageInfo();
                        }
                    });

                } else {
                    showInsulinDosageInfo();
                }
            }
        });

        initWeightRow();


        // Burnt calories row
        ValueObject valueObject = mBurntCalories.getValueObject();
        if (valueObject == null) {
            valueObject = ValueFactory.newObjectForBurntCalories(mRes, null);
            mBurntCalories.setValue(valueObject);
        }

        // Each row inflates its own rule view; the variable is reused only as a holder.
        rule = inflater.inflate(R.layout.data_entry_rule, null);
        mBurntCaloriesRule = (AbstractWheel) rule.findViewById(R.id.rule);
        // The burnt calories rule uses step arguments 10f and 10.
        setAdapterToRule(mBurntCaloriesRule, valueObject, 10f, 10);
        setAntiSlidableOnTouchListener(mBurntCalories, mBurntCaloriesSlidableItemView);
        mBurntCalories.addViewToDropDownContainer(rule);
        mBurntCalories.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                // Clearing the value with minus also drops the activities calculated on the
                // extended screen.
                sCalculatedActivities = null;
                mDataChecker.checkCalories();
            }
        });

        mBurntCalories.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mCarbs.hideDropDown();
                weightController.hideDropDown();
                mInsulinController.hideDropDown();
                mTags.hideDropDown();
                checkBurntCaloriesValue();
                mBurntCaloriesSlidableItemView.closeSlide();
            }
        });

        mBurntCalories.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
            @Override
            public void handleDropDownHideAction() {
                // Same rule as the carbs row: a 0 left on close becomes null.
                ValueObject valueObject = mBurntCalories.getValueObject();
                if (valueObject.getValueInSystemUnits() != null && valueObject.getValueInSystemUnits().floatValue() == 0) {
                    valueObject.setValueInSystemUnits(null);
                    mBurntCalories.setValue(valueObject);
                }
            }
        });

        mBurntCalories.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkSwapTime()) return;
                // The static fields hand the current calorie value to the extended calories
                // screen. The "first visit" flag is true only for the first switch made by this
                // instance.
                sReloadCalories = true;
                sCaloriesBurntValue = mBurntCalories.getValueObject().getValueInSystemUnits();
                Bundle data = new Bundle();
                data.putBoolean("first visit", mFirstCaloriesVisit);
                mContainerActivity.hideActionSheet();
                mContainerActivity.getScreenSwitchController().switchChildFragment(DataEntryExtendedCaloriesFragment.class, DataEntryFragment.this, data, mFm);
                mFirstCaloriesVisit = false;
            }
        });

        mCarbs.setImageResource(R.drawable.carbs);
        mBurntCalories.setImageResource(R.drawable.burnt_cal);

    }


    private void initWeightRow() {
        weightController.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mInsulinController.hideDropDown();
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mCarbs.hideDropDown();
                mBurntCalories.hideDropDown();
                mTags.hideDropDown();
                checkWeightValue();
                weightController.getWeightRow().closeSlide();
            }
        });

        weightController.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                mDataChecker.checkWeight();
            }
        });
    }
    /**
     * If the glucose reading is invalid, the meal reference is reset to NONE before it is bundled.
     * Null glucose or carbs values are sent as 0.
     */
    private void showInsulinDosageInfo() {
        Bundle data = new Bundle();
        if (!mDataChecker.isGlucoseValid()) {
            updateMealReference(MealReference.NONE);
        }
        data.putString("reference", mMealReference.toString());
        data.putBoolean("fromGlucometer", fromGlucometer);

        final Number glucoseValue = mGlucoseValueView.getValueObject().getValueInSystemUnits();
        data.putFloat("TransactionGlucoseLevel",
                glucoseValue == null
                        ? 0
                        : glucoseValue.floatValue());

        Number value = mCarbs.getValueObject().getValueInSystemUnits();
        data.putFloat("TransactionCarbs", value != null ? value.floatValue() : 0);
        data.putFloat("trans_carbs_extend", mCarbs.getExtendedValue());
        data.putFloat("BolusOnBoard", mInsulinController.getBolusOnBoardValue());
        data.putBoolean("is_basal", mInsulinController.isBasalSelected());
        mContainerActivity.hideActionSheet();
        mContainerActivity.getScreenSwitchController().switchChildFragment(InsulinCalculatorFragment.class, this, data, mFm);
    }


    /**
     * Sliding is disabled while a finger is down on the drop-down. It is re-enabled on UP or
     * CANCEL, so a gesture taken over by a parent does not leave the row unable to slide. Other
     * actions such as MOVE leave the state unchanged.
     */
    public static void setAntiSlidableOnTouchListener(TextRowWithDropDown row,
                                                      final LeftSlidableItemView leftSlidableItemView) {
        row.setDropDownAllTouchListener(new LinearLayoutWithAllTouchListener.AllTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    leftSlidableItemView.setAllowSlide(false);

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    leftSlidableItemView.setAllowSlide(true);
                }
            }
        });
    }

    final void showChoosePhotoPopup() {
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                .build();
        StrictMode.setVmPolicy(policy);
        this.mContainerActivity.getPopupsController().showListPopup(
                getStringByKey("PPUploadPhotoTitle"),
                getStringByKey("PPUploadPhotoClose"),
                new ArrayList<String>(2) {{
                    add(getStringByKey("PPUploadPhotoTake"));
                    add(getStringByKey("PPUploadPhotoSelect"));
                }},
                new ListPopupsController.IPopupListItemsClickListener() {
                    @Override
                    public void onClick(int itemPosition) {
                        // positions follow the order of the list items above
                        switch (itemPosition) {
                            case 0:
                                dispatchTakePictureIntent();
                                break;
                            case 1:
                                dispatchGetGalleryImageIntent();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    final void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(mApp)));
        // Request code 23 marks a camera capture and 13 marks a gallery pick. Both results go to
        // the parent fragment, not to this one.
        getParentFragment().startActivityForResult(takePictureIntent, 23);
    }

    /**
     * Every capture and pick uses this one fixed file, so each new photo overwrites the previous
     * one. The result of mkdir is not checked.
     */
    private File getTempFile(Context context) {
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image" + ".tmp");
    }

    final void dispatchGetGalleryImageIntent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // The aspect extras reuse the picture size constants of the extended carbs screen.
        photoPickerIntent.putExtra("aspectX", DataEntryExtendedCarbsFragment.PICTURE_WIDTH);
        photoPickerIntent.putExtra("aspectY", DataEntryExtendedCarbsFragment.PICTURE_HEIGHT);
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(mApp)));
        photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        getParentFragment().startActivityForResult(photoPickerIntent, 13);
    }


    /**
     * A missing object or value is replaced with 0 so the wheel can convert it to an index. The
     * index comes from user units, not system units.
     */
    private void checkCarbsValue() {

        ValueObject carbsValueObject = mCarbs.getValueObject();
        if (carbsValueObject == null) {
            carbsValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), 0);
            mCarbs.setValue(carbsValueObject);
        }

        if (carbsValueObject.getValueInSystemUnits() == null) {
            carbsValueObject.setValueInSystemUnits(0);
            mCarbs.setValue(carbsValueObject);
        }

        mCarbsRule.setCurrentItem(((FloatRuleAdapter) mCarbsRule.getViewAdapter())
                .convertValueToIndex(carbsValueObject.getValueInUserUnits().floatValue()));
        // Listeners are cleared before one is added, so opening the drop-down repeatedly does not
        // stack updates. The wheel is positioned before the new listener is attached.
        mCarbsRule.removeAllChangingListeners();

        // each change on wheel update value object
        mCarbsRule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                ruleAdapter:
                {
                    WheelViewAdapter ruleAdapter = wheel.getViewAdapter();
                    // Any adapter other than FloatRuleAdapter leaves the value and the checks
                    // untouched.
                    if (ruleAdapter == null || !(ruleAdapter instanceof FloatRuleAdapter)) {
                        break ruleAdapter;
                    }

                    // The wheel value goes through text, so 15.0f becomes "15.0" and is parsed
                    // back by the row.
                    mCarbs.updateValueObjectFromText("" + ((FloatRuleAdapter) ruleAdapter).convertIndexToValue(newValue));
                    mDataChecker.checkCarbs();
                }
            }
        });
        // Validation runs once after seeding, not only when the wheel moves.
        mDataChecker.checkCarbs();
    }

    /**
     * The controller updates its own value first; the shared checker then validates the result.
     */
    private void checkInsulinValue() {
        mInsulinController.check(mDataChecker);
        mDataChecker.checkInsulin();
    }

    /**
     * The controller updates its own value first; the shared checker then validates the result.
     */
    private void checkWeightValue() {
        weightController.check(mDataChecker);
        mDataChecker.checkWeight();
    }

    private void checkBurntCaloriesValue() {
        ValueObject valueObject = mBurntCalories.getValueObject();
        if (valueObject == null) {
            // The object is created with 0 rather than null so the wheel can take a position
            // straight away.
            valueObject = ValueFactory.newObjectForBurntCalories(mRes, 0);
            mBurntCalories.setValue(valueObject);
        }

        if (valueObject.getValueInSystemUnits() == null) {
            valueObject.setValueInSystemUnits(0);
            mBurntCalories.setValue(valueObject);
        }

        mBurntCaloriesRule.setCurrentItem(((FloatRuleAdapter) mBurntCaloriesRule.getViewAdapter())
                .convertValueToIndex(valueObject.getValueInUserUnits().floatValue()));
        mBurntCaloriesRule.removeAllChangingListeners();

        // each change on wheel update value object
        mBurntCaloriesRule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                ruleAdapter:
                {
                    WheelViewAdapter ruleAdapter = wheel.getViewAdapter();
                    if (ruleAdapter == null || !(ruleAdapter instanceof FloatRuleAdapter)) {
                        break ruleAdapter;
                    }

                    mBurntCalories.updateValueObjectFromText("" + ((FloatRuleAdapter) ruleAdapter).convertIndexToValue(newValue));
                    mDataChecker.checkCalories();
                }
            }
        });
        mDataChecker.checkCalories();
    }

}
