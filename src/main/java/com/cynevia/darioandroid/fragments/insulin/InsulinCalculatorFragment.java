/*
 * Runs a bolus insulin calculator screen where the user sets a target glucose, a current glucose
 * reading and an amount of carbs, each on a drop-down row with a horizontal ruler wheel, and the
 * screen suggests a dose in insulin units. onCreateView reads the bundle and then the stored
 * settings: the glucose unit, correction factors, carbs-to-insulin ratios, hypo and hyper
 * thresholds and the target range for the meal reference. It then builds the rows and calculates
 * once, and onResume re-reads the settings and warns when any of them is unusable. Each wheel turn
 * or cleared value runs checkDoneButton or calculateValues, which refresh the overall dose and,
 * when bolus on board was passed in, the suggested dose before subtraction. Accepting hands the
 * dose to DataEntryFragment through its static fields and passes glucose and carbs back before
 * navigating away, and the header's cancel control passes glucose and carbs back the same way.
 */
package com.cynevia.darioandroid.fragments.insulin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.simpleRows3.InsulinCalculatorTextValueRow;
import com.cynevia.darioandroid.custom.simpleRows3.InsulinCalculatorValueObjectRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueViewRow;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.entry.carbs.logic.HighCarbsUseCase;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.HashMap;

/**
 * Hosted inside a parent fragment and uses that parent's child fragment manager. When done it
 * returns to the DataEntryFragment found by tag in that manager.
 */
public class InsulinCalculatorFragment extends BaseTabFragment {

    public static final String TAG = "InsulinCalculatorFragment";

    /**
     * Bundle keys read in handleArguments. Carbs and extended carbs are floats in system units
     * that are added together to prefill the carbs row, and the glucose level is used only when it
     * is above zero.
     */
    public static final String TRANSACTION_CARBS = "TransactionCarbs";
    public static final String TRANSACTION_CARBS_EXTENDED = "trans_carbs_extend";
    public static final String TRANSACTION_GLUCOSE_LEVEL = "TransactionGlucoseLevel";
    /**
     * When true, the current glucose row is disabled so the passed-in reading cannot be changed on
     * this screen.
     */
    public static final String FROM_GLUCOMETER = "fromGlucometer";
    /**
     * String value that MealReference.getConstantfromValue parses. An empty or missing value falls
     * back to NONE, which makes readData load the general target range key.
     */
    public static final String REFERENCE = "reference";
    /**
     * Decides whether accept tells DataEntryFragment to reload basal or bolus insulin.
     */
    public static final String IS_BASAL = "is_basal";
    /**
     * Float in system units. Only a value above zero makes the on-board and suggested rows appear,
     * and that amount is subtracted from the calculated dose.
     */
    public static final String BOLUS_ON_BOARD = "BolusOnBoard";

    /**
     * Target range bounds in system units, read for the current meal reference in readData. Their
     * midpoint is the default target, and in checkDropImage they separate the green drop from the
     * hypo and hyper drops.
     */
    private float mLowRange;
    private float mHighRange;


    /**
     * Thresholds parsed from the "flga" and "fuga" settings. When the reading is not above target
     * and is at or below mHypoRange, the dose is zero. Above mHyperRange the drop turns purple.
     */
    private float mHypoRange;
    private float mHyperRange;

    /**
     * Bundle prefill in system units. The extended part also sets the lowest valid value on the
     * carbs ruler and the lower bound for the carbs passed back on save.
     */
    private float mTransactionCarbs;

    private float mTransactionCarbsExtended;

    /**
     * Initial current glucose in system units. It is 0 with no bundle and -1 when the key is
     * absent, and both count as no reading because only values above zero are used.
     */
    private float mTransactionGlucoseLevel;

    private boolean mFromGlucometer;

    /**
     * Selects which target range setting readData loads, and is passed back unchanged to
     * DataEntryFragment.
     */
    private MealReference mMealReference;

    /**true if current screen shows basal; false otherwise.
     * */
    private boolean mIsBasal;

    /**
     * Target row. Its value object holds the target glucose in system units, seeded from
     * mTargetGlucoseLevel, and no dose is calculated without it.
     */
    private LeftSlidableItemView mTargetSlidableItemView;
    private InsulinCalculatorValueObjectRowWithDropDown mTargetCell;
    private AbstractWheel mTargetRule;
    /**
     * Midpoint of mLowRange and mHighRange, recomputed on every readData call. For example, a
     * range of 5 to 7 gives 6.
     */
    private float mTargetGlucoseLevel;

    /**
     * Current glucose row. Its value drives the correction part of the dose and the colour of the
     * drop icon.
     */
    private LeftSlidableItemView mCurrentLevelSlidableItemView;
    private InsulinCalculatorValueObjectRowWithDropDown mCurrentLevelCell;
    private AbstractWheel mCurrentLevelRule;

    /**
     * Carbs row. mCarbsSummarize, the bundle carbs plus the extended carbs, is what prefills it.
     */
    private LeftSlidableItemView mCarbsSlidableItemView;
    private InsulinCalculatorValueObjectRowWithDropDown mCarbsCell;
    private AbstractWheel mCarbsRule;
    private float mCarbsSummarize;

    /**
     * Hint shown while neither current glucose nor carbs has a value.
     */
    private TextView mNoDataField;

    private TextView mDosageTitle;
    private ImageView mDosageInfo;
    /**
     * The suggested and on-board rows appear only when bolus on board was passed in. The suggested
     * row holds the dose before the on-board amount is subtracted.
     */
    private InsulinCalculatorTextValueRow mSuggestedCell;
    private InsulinCalculatorTextValueRow mOnBoardCell;
    private View mBolusSeparators;
    /**
     * Overall dose views, left blank while no dose can be calculated.
     */
    private TextView mOverallTitle;
    private TextView mOverallValue;
    private TextView mOverallUnits;

    private TextView mAcceptButton;

    /**
     * Localized units label set in applyLocalization and appended to each insulin figure shown.
     */
    private String mInsulinUnits;
    /**
     * False after readData when any of the five correction factor entries or five carbs ratio
     * entries is missing or unusable. onResume checks it.
     */
    private boolean mIsSettingsFilled;

    /**
     * Dose value objects in insulin units. mSuggested and mOnBoard are created only when a
     * positive bolus on board is passed in, and mOverall is created in initInsulinCells before the
     * first calculation.
     */
    private ValueObject mSuggestedInsulinValueObject;
    private ValueObject mOnBoardInsulinValueObject;
    private ValueObject mOverallInsulinValueObject;


    /**
     * Correction factor (value in system units)
     * */
    private float mCorrectionFactor;

    /**
     * Carbs to insulin ratio
     * */
    private float mCarbsInsulinRatio;

    /**
     * Ruler colours: normal for items inside the valid range and dimmed for items outside it.
     */
    private int mNormalColor;

    private int mDimedColor;

    /**
     * Limits the target warning popup to the first opening of the target drop-down for each view
     * creation.
     */
    private boolean wasWarningShown;

    /**
     * Settings records kept from readData. The unit property is what the factories use to convert
     * glucose between system units and user units.
     */
    private DarioEventStaticDataChange mBgUnitProperty;
    private DarioEventStaticDataChange mCorrectionFactorProperty;
    private DarioEventStaticDataChange mCarbsInsulinRatioProperty;

    /**
     * Upper clamp for calculated doses, read from the "maxInsulinLimit" default value and
     * truncated to an int.
     */
    private int maxInsulin;

    @Override
    protected FragmentManager initializeFragmentManager() {
        return getParentFragment().getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.insulin_calculator_fragment, container, false);

        mNormalColor = getResources().getColor(R.color.dario_t6);

        mDimedColor = getResources().getColor(R.color.dario_t1);

        // A value such as "25.9" becomes 25, and a default that is not numeric throws
        // NumberFormatException here.
        String stringMaxInsulin = ((Dario) getActivity().getApplicationContext()).getDarioResources().getDefaultValue("maxInsulinLimit");
        maxInsulin = (int) Float.parseFloat(stringMaxInsulin);

        handleArguments();
        // Reset on every view creation, so the target warning can show again after the view is
        // rebuilt.
        wasWarningShown = false;
        findViews();
        readData();
        readCarbs();
        initCells(inflater);
        checkDoneButton();

        disableMenuSlide();
        return mRootView;
    }

    /**
     * Copies bundle values into fields. With no bundle, every input is zero or off, the meal
     * reference is NONE and the on-board objects keep their current values.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            mTransactionGlucoseLevel = 0;
            mTransactionCarbs = 0;
            mTransactionCarbsExtended = 0;
            mMealReference = MealReference.NONE;
            mFromGlucometer = false;
            mIsBasal = false;
            return;
        }
        mTransactionCarbs = bundle.getFloat(TRANSACTION_CARBS, 0);
        mTransactionCarbsExtended = bundle.getFloat(TRANSACTION_CARBS_EXTENDED, 0);
        // The default of -1 differs from the no-bundle value of 0, but both fail the later
        // greater-than-zero checks, so either one means no reading.
        mTransactionGlucoseLevel = bundle.getFloat(TRANSACTION_GLUCOSE_LEVEL, -1);
        mFromGlucometer = bundle.getBoolean(FROM_GLUCOMETER, false);
        mIsBasal = bundle.getBoolean(IS_BASAL, false);
        String rerence = bundle.getString(REFERENCE, "");
        if (rerence != null && !rerence.isEmpty())
            mMealReference = MealReference.getConstantfromValue(rerence);
        else
            mMealReference = MealReference.NONE;

        float bolusOnBoard = bundle.getFloat(BOLUS_ON_BOARD, 0);
        // A bolus on board of zero or below leaves both objects null. That hides the on-board rows
        // and makes calculate skip the subtraction.
        if (bolusOnBoard > 0) {
            mOnBoardInsulinValueObject = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, bolusOnBoard);
            mSuggestedInsulinValueObject = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, null);
        } else {
            mOnBoardInsulinValueObject = null;
            mSuggestedInsulinValueObject = null;
        }
    }

    /**
     * Each value row is created in code and bound to a LeftSlidableItemView found in the layout,
     * while the insulin result views come straight from the layout.
     */
    private void findViews() {
        mTargetSlidableItemView =(LeftSlidableItemView)mRootView.findViewById(R.id.target_cell);
        mTargetCell =  new InsulinCalculatorValueObjectRowWithDropDown(mContainerActivity);
        mTargetCell.initSlidableView(mTargetSlidableItemView);
        DataEntryFragment.setAntiSlidableOnTouchListener(mTargetCell,mTargetSlidableItemView);

        mCurrentLevelSlidableItemView =(LeftSlidableItemView) mRootView.findViewById(R.id.current_level_cell);
        mCurrentLevelCell =  new InsulinCalculatorValueObjectRowWithDropDown(mContainerActivity);
        mCurrentLevelCell.initSlidableView(mCurrentLevelSlidableItemView);
        DataEntryFragment.setAntiSlidableOnTouchListener(mCurrentLevelCell,mCurrentLevelSlidableItemView);

        mCarbsSlidableItemView =(LeftSlidableItemView) mRootView.findViewById(R.id.carbs_cell);
        mCarbsCell =  new InsulinCalculatorValueObjectRowWithDropDown(mContainerActivity);
        mCarbsCell.initSlidableView(mCarbsSlidableItemView);
        DataEntryFragment.setAntiSlidableOnTouchListener(mCarbsCell, mCarbsSlidableItemView);
        mNoDataField = (TextView) mRootView.findViewById(R.id.no_data_filed);

        mDosageTitle = (TextView) mRootView.findViewById(R.id.dosage_title);
        mDosageInfo = (ImageView) mRootView.findViewById(R.id.dosage_info_button);
        mSuggestedCell = (InsulinCalculatorTextValueRow) mRootView.findViewById(R.id.suggested_cell);
        mBolusSeparators = mRootView.findViewById(R.id.bolus_separators);
        mOnBoardCell = (InsulinCalculatorTextValueRow) mRootView.findViewById(R.id.on_board_cell);
        mOverallTitle = (TextView) mRootView.findViewById(R.id.overall_info_title);
        mOverallValue = (TextView) mRootView.findViewById(R.id.overall_value);
        mOverallUnits = (TextView) mRootView.findViewById(R.id.overall_units);

        mAcceptButton = (TextView) mRootView.findViewById(R.id.accept_button);
    }

    private void readData() {
        // One call fetches three keys. "sglu" becomes the glucose unit property, and "flga" and
        // "fuga" become the hypo and hyper thresholds further down.
        HashMap<String, DarioEventStaticDataChange> darioEventStaticDataChanges = getDBAdapter().getStaticData(new String[]{"sglu", "fuga", "flga"});
        mBgUnitProperty = darioEventStaticDataChanges.get("sglu");
        mCarbsInsulinRatioProperty = getDBAdapter().getStaticData(DarioUtils.getCurrentCarbsInsulinRatioKey());
        mCorrectionFactorProperty = getDBAdapter().getStaticData(DarioUtils.getCurrentCorrectionFactor());


        // Holds the target range setting for the meal reference. A constant not listed in the
        // switch leaves it null, so the size call below throws and the catch keeps the default
        // range.
        DarioEventStaticDataChange darioEventStaticDataChange = null;
        switch (mMealReference) {
            case FASTING:
                darioEventStaticDataChange = getDBAdapter().getStaticData("aftr");
                break;
            case BEFORE:
                darioEventStaticDataChange = getDBAdapter().getStaticData("aprr");
                break;

            case AFTER:
                darioEventStaticDataChange = getDBAdapter().getStaticData("apor");
                break;

            case BEDTIME:
                darioEventStaticDataChange = getDBAdapter().getStaticData("abtr");
                break;

            case NONE:
                darioEventStaticDataChange = getDBAdapter().getStaticData("agtr");
                break;
        }
        // Starts true. Any failing entry in either loop below sets it to false, and nothing sets
        // it back.
        mIsSettingsFilled = true;
        // Four numbered correction factors plus the one under the current key, all five checked in
        // turn.
        DarioEventStaticDataChange[] correctionFactors = new DarioEventStaticDataChange[] {
                getDBAdapter().getStaticData("fcr1"),
                getDBAdapter().getStaticData("fcr2"),
                getDBAdapter().getStaticData("fcr3"),
                getDBAdapter().getStaticData("fcr4"),
                getDBAdapter().getStaticData(DarioUtils.getCurrentCorrectionFactor())
        };

        // Each pass overwrites mCorrectionFactorProperty, so the field ends on the last entry. An
        // entry fails when it is missing, has no user-unit value, or lies outside the user-unit
        // formatter's minimum and maximum. A passing entry stores its system-unit value in
        // mCorrectionFactor.
        for (int i = 0; i < correctionFactors.length; i++) {
            mCorrectionFactorProperty = correctionFactors[i];
            if (mCorrectionFactorProperty == null || mCorrectionFactorProperty.getValue() == null) {
                mIsSettingsFilled = false;
            } else {
                ValueObject value = ValueFactory.newObjectForCorrectionFactor(
                        mRes, mBgUnitProperty, (Number) mCorrectionFactorProperty.getValue());
                if (value.getValueInUserUnits() != null) {
                    mCorrectionFactor = value.getValueInUserUnits().floatValue();
                    // Only when the user-unit value sits within the formatter limits is the
                    // system-unit value taken. The minimum test uses MathUtils.ceil at 2 and the
                    // maximum test uses MathUtils.floor at 1.
                    if (MathUtils.ceil(mCorrectionFactor, 2) < value.getNumberFormatterForUserUnits().getMinimum() ||
                            MathUtils.floor(mCorrectionFactor, 1) > value.getNumberFormatterForUserUnits().getMaximum()) {
                        mIsSettingsFilled = false;
                    } else {
                        mCorrectionFactor = value.getValueInSystemUnits().floatValue();
                    }
                } else {
                    mIsSettingsFilled = false;
                }
            }
        }

        DarioEventStaticDataChange[] carbsInsulinRatios = new DarioEventStaticDataChange[] {
                getDBAdapter().getStaticData("fci1"),
                getDBAdapter().getStaticData("fci2"),
                getDBAdapter().getStaticData("fci3"),
                getDBAdapter().getStaticData("fci4"),
                getDBAdapter().getStaticData(DarioUtils.getCurrentCarbsInsulinRatioKey())
        };

        // Unlike correction factors, a ratio outside the limits does not fail. It is clamped in
        // user units to the formatter minimum or maximum and then read back in system units. Only
        // a missing entry or a missing user-unit value clears mIsSettingsFilled.
        for (int i = 0; i < carbsInsulinRatios.length; i++) {
            mCarbsInsulinRatioProperty = carbsInsulinRatios[i];
            if (mCarbsInsulinRatioProperty == null || mCarbsInsulinRatioProperty.getValue() == null) {
                mIsSettingsFilled = false;
            } else {
                ValueObject value = ValueFactory.newObjectForCarbsInsulinRatioWithInitialSIValue(
                        mRes, getDBAdapter(), (Number) mCarbsInsulinRatioProperty.getValue());
                if (value.getValueInUserUnits() != null) {
                    mCarbsInsulinRatio = value.getValueInUserUnits().floatValue();
                    if (MathUtils.ceil(mCarbsInsulinRatio, 2) < value.getNumberFormatterForUserUnits().getMinimum()) {
                        value.setValueInUserUnits(value.getNumberFormatterForUserUnits().getMinimum());
                    }
                    if (MathUtils.floor(mCarbsInsulinRatio, 1) > value.getNumberFormatterForUserUnits().getMaximum()) {
                        value.setValueInUserUnits(value.getNumberFormatterForUserUnits().getMaximum());
                    }
                    mCarbsInsulinRatio = value.getValueInSystemUnits().floatValue();
                } else {
                    mIsSettingsFilled = false;
                }
            }
        }    




        // These two entries must exist. A null entry or value throws a NullPointerException that
        // this method does not catch, because these lines sit outside the try.
        DarioEventStaticDataChange hypoBG = darioEventStaticDataChanges.get("flga");
        DarioEventStaticDataChange hyperBG = darioEventStaticDataChanges.get("fuga");
        mHypoRange = Float.parseFloat(hypoBG.getValue().toString());
        mHyperRange = Float.parseFloat(hyperBG.getValue().toString());

        // Default target range in system units
        mLowRange = 4.4444447f;
        mHighRange = 6.6666665f;

        // The range setting is expected to be a JSON array of low and high. A short array or a
        // null element keeps the defaults, and any exception, such as a null setting or a wrong
        // type, is printed and leaves the values already assigned.
        try {
            JsonArray valueObject = (JsonArray) darioEventStaticDataChange.getValue();
            if (valueObject.size() < 2 || valueObject.get(0) == null || valueObject.get(1) == null) {
                mLowRange = 4.4444447f;
                mHighRange = 6.6666665f;
            } else {
                mLowRange = valueObject.get(0).getAsFloat();
                mHighRange = valueObject.get(1).getAsFloat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recomputed on every call, so a changed range moves the default target on resume. The
        // target row keeps its existing value object, and the new default is used only once that
        // value object's value is empty.
        setTargetLevel();
    }

    private void setTargetLevel() {
        mTargetGlucoseLevel = -1;
        mTargetGlucoseLevel = (mLowRange + mHighRange) / 2;
    }

    private void readCarbs() {
        // For example, 40 plus 15 extended gives 55, which seeds the carbs row because it is above
        // zero.
        mCarbsSummarize = mTransactionCarbs + mTransactionCarbsExtended;
    }

    @Override
    public void onResume() {
        // readData has already run in onCreateView and runs again here, so settings changed while
        // the screen was away are picked up before the completeness check.
        super.onResume();

        readData();
        checkFilledSettings();

    }

    /**
     * Shows alert 110 when settings are incomplete. Result code 1 goes straight back. Any other
     * code offers a move to the diabetes profile screen, and both callbacks of that prompt also
     * call switchToDataEntryFragment.
     */
    private void checkFilledSettings() {
        if (mIsSettingsFilled) {
            // Don't show warning popup, just continue normal flow
        } else {
            mContainerActivity.showAlert(110, mRes.getString("ICUnfilledSettingsAlertViewTitle"),
                    mRes.getString("ICUnfilledSettingsAlertViewMessage"), new IAlertDialogResultListener() {
                            @Override
                            public void onResult(AlertDialogFragment alertDialog, int resultCode) {
                                if (resultCode == 1) {
                                    switchToDataEntryFragment();
                                } else {
                                    mContainerActivity.askToMoveFromQdeTab(DiabetesProfileFragment.TAG,
                                            new TabDarioActivity.DialogResultListener() {
                                                @Override
                                                public void onResultOk() {
                                                    switchToDataEntryFragment();

                                                }

                                                @Override
                                                public void onResultCancel() {
                                                    switchToDataEntryFragment();

                                                }
                                            });
                                }

                                alertDialog.dismiss();
                            }
                    });
        }
    }

    /**
     * Tries three ways back in order: the previous child fragment, then the main child fragment,
     * then the data entry transit menu fragment. Each later step runs only when the earlier call
     * returns false.
     */
    private void switchToDataEntryFragment() {
        if (!mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm)) {
            if (!mContainerActivity.getScreenSwitchController().switchToMainChildFragment(mFm)) {
                mContainerActivity.getScreenSwitchController().
                        switchMenuFragment(DataEntryTransitFragment.TAG);
            }
        }
    }

    /**
     * Builds the rows in screen order and wires the accept button last. Tapping the button runs
     * the high carbs check in accept.
     */
    private void initCells(LayoutInflater inflater) {
        initTargetCell(inflater);
        initDataCells(inflater);
        initInsulinCells(inflater);

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
    }

    /**
     * A value object is made only when the row has none, and it is seeded with the midpoint of the
     * target range. The target ruler has no offset and spans from the formatter minimum to the
     * formatter maximum.
     */
    private void initTargetCell(LayoutInflater inflater) {
        ValueObject targetCellValueObject = mTargetCell.getValueObject();
        if (targetCellValueObject == null) {
            targetCellValueObject = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(mRes, mBgUnitProperty, mTargetGlucoseLevel);
            mTargetCell.setValue(targetCellValueObject);
        }

        View targetCellView = inflater.inflate(R.layout.data_entry_rule, null);
        mTargetRule = (AbstractWheel) targetCellView.findViewById(R.id.rule);
        setAdapterToRule(mTargetRule, targetCellValueObject, 0,
                targetCellValueObject.getNumberFormatterForUserUnits().getMaximum());
        mTargetCell.addViewToDropDownContainer(targetCellView);
        mTargetCell.hideImage();
        mTargetCell.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                checkDoneButton();
            }
        });

        // Opening the target drop-down closes its slide and syncs the ruler. The first opening for
        // each view creation also shows the insulin warning popup.
        mTargetCell.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mTargetSlidableItemView.closeSlide();
                checkTargetValue();

                if (!wasWarningShown) {
                    wasWarningShown = true;
                    showInsulinWarningPopup();
                }
            }
        });

        mTargetCell.hideSeparator();
    }

    private void showInsulinWarningPopup() {
        mContainerActivity.showWarningAlert(getStringByKey("QDEWarningTitle"),
                getStringByKey("DPICAlertMessage"),
                getStringByKey("DPICAlertApprove"));
    }

    /**
     * Keeps only one drop-down open by closing the other two rows before the target ruler is
     * synced.
     */
    private void checkTargetValue() {
        mCurrentLevelCell.hideDropDown();
        mCarbsCell.hideDropDown();

        checkGlucoseValue(mTargetRule, mTargetCell, mTargetGlucoseLevel, true);
    }

    /**
     * The current glucose row is seeded only from a positive bundle reading. Its formatter minimum
     * is lowered to 0, which makes 0 the first valid value on its ruler.
     */
    private void initDataCells(LayoutInflater inflater) {

        ValueObject currentLevelValueObject = mCurrentLevelCell.getValueObject();
        if (currentLevelValueObject == null) {
            currentLevelValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(mRes, mBgUnitProperty, mTransactionGlucoseLevel > 0 ? mTransactionGlucoseLevel : null);
            currentLevelValueObject.getNumberFormatterForUserUnits().setMinimum(0);
            mCurrentLevelCell.setValue(currentLevelValueObject);
        }

        View currentLevelCellView = inflater.inflate(R.layout.data_entry_rule, null);
        mCurrentLevelRule = (AbstractWheel) currentLevelCellView.findViewById(R.id.rule);
        setAdapterToRule(mCurrentLevelRule, currentLevelValueObject, 0,
                currentLevelValueObject.getNumberFormatterForUserUnits().getMaximum());
        mCurrentLevelCell.addViewToDropDownContainer(currentLevelCellView);
        mCurrentLevelCell.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                checkDropImage();
                checkDoneButton();
            }
        });
        mCurrentLevelCell.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mCurrentLevelSlidableItemView.closeSlide();
                checkCurrentLevelValue();
            }
        });
        // The orange outline is the no-value icon, and checkDropImage below replaces it once a
        // reading exists.
        mCurrentLevelCell.setImageResource(R.drawable.drop_orange);
        // A reading that came from the meter cannot be changed on this screen.
        if (mFromGlucometer) {
            mCurrentLevelCell.setEnabled(false);
        }

        checkDropImage();

        ValueObject carbsCellValueObject = mCarbsCell.getValueObject();
        if (carbsCellValueObject == null) {
            carbsCellValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(
                    mRes, getDBAdapter(), mCarbsSummarize > 0 ? mCarbsSummarize : null);
            mCarbsCell.setValue(carbsCellValueObject);
        }

        View carbsCellView = inflater.inflate(R.layout.data_entry_rule, null);
        mCarbsRule = (AbstractWheel) carbsCellView.findViewById(R.id.rule);
        // Works out the last valid value on the carbs ruler: normally 1000 user units, or the
        // current value when that is above 1000. If a value exists and the extended carbs alone
        // exceed 1000 user units, the ruler is disabled and the current value is its end. For
        // example, 1200 with no extended part keeps 1200, and 50 gives 1000.
        Number userValue = carbsCellValueObject.getValueInUserUnits();
        float carbs = userValue!=null?userValue.floatValue():-1f;
        float carbsExtend = mTransactionCarbsExtended * carbsCellValueObject.getConvertionCoefficient().floatValue();
        if (carbs!=-1 && carbsExtend > 1000) {
            mCarbsRule.setEnabled(false);
        } else if (carbs == -1 || !(carbs > 1000)) {
            carbs = 1000;
        }

        // Using the extended carbs as the offset makes the first valid item the formatter minimum
        // plus the extended part in user units. Amounts below the extended carbs therefore show as
        // dimmed.
        setAdapterToRule(mCarbsRule, carbsCellValueObject, mTransactionCarbsExtended, carbs);
        mCarbsCell.addViewToDropDownContainer(carbsCellView);
        mCarbsCell.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                checkDoneButton();
            }
        });
        mCarbsCell.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mCarbsSlidableItemView.closeSlide();
                checkCarbsValue();
            }
        });
        mCarbsCell.setImageResource(R.drawable.data_entry_carbs_icon);
        mCarbsCell.setId(R.id.carbs_cell);
    }

    /**
     * Mirrors checkGlucoseValue for carbs. It makes sure a value object exists, fills a missing
     * value with mCarbsSummarize, positions the wheel, and replaces the listener so each turn
     * writes the wheel value into the row and recalculates.
     */
    private void checkCarbsValue() {
        mTargetCell.hideDropDown();
        mCurrentLevelCell.hideDropDown();


        ValueObject carbsCellValueObject = mCarbsCell.getValueObject();
        if (carbsCellValueObject == null) {
            carbsCellValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(
                    mRes, getDBAdapter(), mCarbsSummarize);
            mCarbsCell.setValue(carbsCellValueObject);
        }

        // A cleared value reopens at the bundle total, which can be 0.
        if (carbsCellValueObject.getValueInSystemUnits() == null) {
            carbsCellValueObject.setValueInSystemUnits(mCarbsSummarize);
            mCarbsCell.setValue(carbsCellValueObject);
        }


        mCarbsRule.setCurrentItem(((FloatRuleAdapter)mCarbsRule.getViewAdapter()).convertValueToIndex(carbsCellValueObject.getValueInUserUnits().floatValue()));
        // Clearing first keeps a single listener on the wheel, even though this runs every time
        // the drop-down opens.
        mCarbsRule.removeAllChangingListeners();
        mCarbsRule.addChangingListener(new OnWheelChangedListener()   {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                WheelViewAdapter viewAdapter = wheel.getViewAdapter();
                if (viewAdapter != null && viewAdapter instanceof FloatRuleAdapter) {
                    // The value is passed as text made by string concatenation, so for example
                    // 12.5f arrives as "12.5".
                    mCarbsCell.updateValueObjectFromText("" + ((FloatRuleAdapter)viewAdapter).convertIndexToValue(newValue));
                }

                calculateValues();
            }
        });

        checkDoneButton();
    }

    /**
     * Same as checkTargetValue but for the current reading, with the bundle glucose as the
     * default. The drop icon is refreshed because the value may just have been filled in.
     */
    private void checkCurrentLevelValue() {
        mTargetCell.hideDropDown();
        mCarbsCell.hideDropDown();

        checkGlucoseValue(mCurrentLevelRule, mCurrentLevelCell, mTransactionGlucoseLevel, false);
        checkDropImage();
    }

    /**
     * isRange chooses the range factory for the target row and the plain glucose factory for the
     * current reading. A missing value is filled with defaultValue when it is positive and with 0
     * otherwise, so the opened drop-down has a number to put the wheel on. The wheel listener is
     * then replaced by one that writes each turn into the cell, refreshes the drop icon and
     * recalculates.
     */
    private void checkGlucoseValue(AbstractWheel rule, final InsulinCalculatorValueObjectRowWithDropDown cell,
                                   float defaultValue, boolean isRange) {
        ValueObject targetCellValueObject = cell.getValueObject();
        if (targetCellValueObject == null) {
            if (isRange) {
                targetCellValueObject = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(mRes, mBgUnitProperty, defaultValue > 0 ? defaultValue : null);
            } else {
                targetCellValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(mRes, mBgUnitProperty, defaultValue > 0 ? defaultValue : null);
            }
            cell.setValue(targetCellValueObject);
        }

        if (targetCellValueObject.getValueInSystemUnits() == null) {
            targetCellValueObject.setValueInSystemUnits(defaultValue > 0 ? defaultValue : 0);
            cell.setValue(targetCellValueObject);
        }

        // Wheel positions are indexes, so the adapter converts the user-unit value to an index.
        rule.setCurrentItem(((FloatRuleAdapter)rule.getViewAdapter()).convertValueToIndex(
                targetCellValueObject.getValueInUserUnits().floatValue()));
        rule.removeAllChangingListeners();
        rule.addChangingListener(new OnWheelChangedListener()   {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                WheelViewAdapter viewAdapter = wheel.getViewAdapter();
                if (viewAdapter != null && viewAdapter instanceof FloatRuleAdapter) {
                    cell.updateValueObjectFromText("" + ((FloatRuleAdapter)viewAdapter).convertIndexToValue(newValue));
                }

                checkDropImage();

                calculateValues();
            }
        });

        checkDoneButton();
    }

    /**
     * Sorts the current reading in system units into buckets: above mHyperRange is purple, above
     * mHighRange is hyper, above mLowRange is green, above mHypoRange is hypo, and anything else
     * is red. No value or a negative value shows the orange outline. For example, with a range of
     * 5 to 7 and a hyper threshold of 13, a reading of 9 gives the hyper drop.
     */
    private void checkDropImage() {
        final ValueObject currentLevelCellValueObject = mCurrentLevelCell.getValueObject();

        if (currentLevelCellValueObject != null &&
                currentLevelCellValueObject.getValueInSystemUnits() != null &&
                !(currentLevelCellValueObject.getValueInSystemUnits().floatValue() < 0)) {
            float currentLevel = currentLevelCellValueObject.getValueInSystemUnits().floatValue();
            if (currentLevel > mLowRange) {
                if (currentLevel > mHighRange) {
                    if (currentLevel > mHyperRange) {
                        mCurrentLevelCell.setImageResource(R.drawable.filled_drop_purple);
                    } else {
                        mCurrentLevelCell.setImageResource(R.drawable.filled_drop_hyper);
                    }
                } else {
                    mCurrentLevelCell.setImageResource(R.drawable.filled_drop_green);
                }

            } else {
                if (currentLevel > mHypoRange) {
                    mCurrentLevelCell.setImageResource(R.drawable.filled_drop_hypo);
                } else {
                    mCurrentLevelCell.setImageResource(R.drawable.filled_drop_red);
                }
            }
        } else {
            mCurrentLevelCell.setImageResource(R.drawable.drop_orange);
        }
    }

    /**
     * With on-board insulin, the on-board row is shown and blanked while the suggested row and
     * separators stay hidden until a suggestion exists. Without it, the suggested object is set to
     * null and all three stay hidden.
     */
    @SuppressLint("DefaultLocale")
    private void initInsulinCells(LayoutInflater inflater) {
        mDosageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainerActivity.getPopupsController().showTopAlignedPopup(
                        getStringByKey("ICTermsAndFormulaAlertViewTitle"), getStringByKey("ICTermsAndFormulaAlertViewMessage"),
                        getStringByKey("QDECloseTitle").toUpperCase(), false);
            }
        });

        if (mOnBoardInsulinValueObject != null && mOnBoardInsulinValueObject.getValueInSystemUnits() != null) {
            mSuggestedCell.setVisibility(View.GONE);
            mBolusSeparators.setVisibility(View.GONE);
            mOnBoardCell.setVisibility(View.VISIBLE);

            mSuggestedCell.setValue("");
            mOnBoardCell.setValue("");
        } else {
            mSuggestedInsulinValueObject = null;
            mSuggestedCell.setVisibility(View.GONE);
            mBolusSeparators.setVisibility(View.GONE);
            mOnBoardCell.setVisibility(View.GONE);
        }

        // Created empty here. calculate and calculateValues write into it, so it must exist before
        // the first checkDoneButton.
        mOverallInsulinValueObject = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, null);
        mOverallValue.setText("");

        updateInsulinCells();
    }

    /**
     * Formats every figure with the overall object's formatter. The on-board row is filled only
     * when on-board insulin exists, and the suggested row and separators show only in that case
     * and only once a suggestion is set. A null overall value blanks both the value and the units.
     */
    private void updateInsulinCells() {
        DarioFormatter insulinFormatter = mOverallInsulinValueObject.getNumberFormatterForUserUnits();
        if (mOnBoardInsulinValueObject != null && mOnBoardInsulinValueObject.getValueInUserUnits() != null) {
            mOnBoardCell.setValue(insulinFormatter.format(mOnBoardInsulinValueObject.getValueInUserUnits()));
            mOnBoardCell.setUnits(mInsulinUnits);

            // Non-null here, because handleArguments creates it together with the on-board object.
            if (mSuggestedInsulinValueObject.getValueInUserUnits() != null) {
                mSuggestedCell.setVisibility(View.VISIBLE);
                mBolusSeparators.setVisibility(View.VISIBLE);
                mSuggestedCell.setValue(insulinFormatter.format(mSuggestedInsulinValueObject.getValueInUserUnits()));
                mSuggestedCell.setUnits(mInsulinUnits);
            } else {
                mSuggestedCell.setVisibility(View.GONE);
                mBolusSeparators.setVisibility(View.GONE);
            }
        } else {
            mOnBoardCell.setUnits("");
        }

        if (mOverallInsulinValueObject.getValueInUserUnits() != null) {
            mOverallValue.setText(insulinFormatter.format(mOverallInsulinValueObject.getValueInUserUnits()));
            mOverallUnits.setText(mInsulinUnits);
        } else {
            mOverallValue.setText("");
            mOverallUnits.setText("");
        }
    }

    /**
     * Builds the ruler in user units. The step is 10 raised to minus the number of fraction
     * digits, so one fraction digit gives 0.1. The ruler extends about 50 past both ends. For
     * example, a minimum of 20 rounds to -30 and, since that is not above zero, becomes -30 - (10
     * + 0) = -40, while a last valid value of 1000 gives 1050.
     */
    private void setAdapterToRule(AbstractWheel rule, ValueObject convertValueObject,
                                  float validOffset, float lastValidValue) {
        int height = Math.round(MathUtils.convertDpToPixel(12, getActivity()));
        int middleHeight = Math.round(MathUtils.convertDpToPixel(23, getActivity()));

        float minValue = convertValueObject.getNumberFormatterForUserUnits().getMinimum();

        int numberOfDecimals = ((DarioDecimalFormatter) convertValueObject.getNumberFormatterForUserUnits()).getMaximumFractionDigits();
        float valueStep = 1;
        for (int i = 0; i < numberOfDecimals; i++) {
            valueStep /= 10;
        }

        int minValueRound = Math.round(minValue - 50);
        int maxValueRound = Math.round(lastValidValue + 50);

        // Java's remainder keeps the sign. A positive 73 becomes 73 - 3 = 70, and a negative -53
        // becomes -53 - (10 - 3) = -60.
        minValueRound = minValueRound > 0 ? minValueRound - minValueRound % 10 :
                minValueRound - (10 + minValueRound % 10);

        // Adds the remainder rather than subtracting it, so 1050 stays 1050 while 73 becomes 76.
        maxValueRound = maxValueRound + maxValueRound % 10;

        FloatRuleAdapter ruleAdapter = new FloatRuleAdapter(getActivity(), minValueRound, maxValueRound, height, middleHeight, middleHeight, valueStep, 10, 10) {
            @Override
            protected void customizeItem(TextView textView,View divView, int position) {
                // Items outside the valid index range are drawn in the dimmed colour, which is how
                // the ruler marks values outside the valid range.
                if (position>mLastValidItem || position<mFirstValidItem) {
                    textView.setTextColor(mDimedColor);
                    divView.setBackgroundColor(mDimedColor);
                } else {
                    textView.setTextColor(mNormalColor);
                    divView.setBackgroundColor(mNormalColor);
                }
            }

            @Override
            protected void customizeView(View divView) {
                divView.getLayoutParams().width = (int)MathUtils.convertDpToPixel(5.4f,getActivity());
                divView.requestLayout();
            }
        };
        // The offset is in system units and is scaled to user units by the conversion coefficient.
        // For glucose rows it is 0, so the first valid value is the formatter minimum.
        ruleAdapter.setFirstValidValue(minValue + validOffset * convertValueObject.getConvertionCoefficient().floatValue());
        ruleAdapter.setLastValidValue(lastValidValue);
        rule.setViewAdapter(ruleAdapter);

        // This clamp applies to every row, not only carbs. A value below the minimum or above
        // lastValidValue is written back into the value object, while a null value only places the
        // wheel at the minimum.
        Number massOfCarbs = convertValueObject.getValueInUserUnits();
        if (massOfCarbs == null) {
            massOfCarbs = minValue;
        } else {
            if (massOfCarbs.floatValue() < minValue) {
                massOfCarbs = minValue;
                convertValueObject.setValueInUserUnits(minValue);
            } else if (massOfCarbs.floatValue() > lastValidValue) {
                massOfCarbs = lastValidValue;
                convertValueObject.setValueInUserUnits(lastValidValue);
            }
        }

        rule.setCurrentItem(ruleAdapter.convertValueToIndex(massOfCarbs.floatValue()));
    }

    /**
     * Accept needs a target plus either a current reading or carbs. The no-data hint and the carbs
     * separator show only when both inputs are empty. The method always ends by recalculating, so
     * every caller refreshes the dose.
     */
    private void checkDoneButton() {
        boolean isPathableDataEntered =
                mCurrentLevelCell.getValueObject() != null &&
                        mCurrentLevelCell.getValueObject().getValueInSystemUnits() != null;

        boolean isCarbsDataEntered = mCarbsCell.getValueObject() != null &&
                mCarbsCell.getValueObject().getValueInSystemUnits() != null;
        if (mTargetCell.getValueObject() != null && mTargetCell.getValueObject().getValueInSystemUnits() != null) {
            showAccept(isCarbsDataEntered || isPathableDataEntered);
        } else {
            showAccept(false);
        }

        if (!isCarbsDataEntered && !isPathableDataEntered) {
            mNoDataField.setVisibility(View.VISIBLE);
            mCarbsCell.showSeparator();
        } else {
            mNoDataField.setVisibility(View.GONE);
            mCarbsCell.hideSeparator();
        }

        calculateValues();
    }

    /**
     * Clears the suggested and overall doses and refreshes the rows when there is no target or no
     * input at all. Otherwise it passes the presence flags to calculate.
     */
    private void calculateValues() {
        if (mTargetCell.getValueObject() == null ||
                mTargetCell.getValueObject().getValueInSystemUnits() == null) {
            if (mSuggestedInsulinValueObject != null) {
                mSuggestedInsulinValueObject.setValueInSystemUnits(null);
            }
            mOverallInsulinValueObject.setValueInSystemUnits(null);

            updateInsulinCells();
            return;
        }

        boolean hasCurrentLevel = mCurrentLevelCell.getValueObject() != null &&
                mCurrentLevelCell.getValueObject().getValueInSystemUnits() != null;

        boolean hasCarbs = mCarbsCell.getValueObject() != null &&
                mCarbsCell.getValueObject().getValueInSystemUnits() != null;

        if (!hasCurrentLevel && !hasCarbs) {
            if (mSuggestedInsulinValueObject != null) {
                mSuggestedInsulinValueObject.setValueInSystemUnits(null);
            }
            mOverallInsulinValueObject.setValueInSystemUnits(null);

            updateInsulinCells();
            return;
        }

        calculate(hasCurrentLevel, hasCarbs);
    }

    /**
     * Computes the dose in insulin units from system-unit inputs. For example, current 10, target
     * 6, correction factor 2 and 30 carbs at a ratio of 10 give 4 / 2 + 30 / 10 = 5. When the
     * reading is at or below target but above mHypoRange, the negative correction still applies,
     * so current 5 gives -0.5 + 3 = 2.5. At or below mHypoRange, or with carbs but no reading, the
     * dose is 0.
     */
    private void calculate(boolean hasCurrentLevel, boolean hasCarbs) {
        float result = 0;
        float currentLevel = 0;
        float target = 0;
        float carbs = 0;

        boolean shouldCalculate = false;

        if (hasCurrentLevel) {
            currentLevel = mCurrentLevelCell.getValueObject().getValueInSystemUnits().floatValue();
            target = mTargetCell.getValueObject().getValueInSystemUnits().floatValue();
            carbs = hasCarbs ? mCarbsCell.getValueObject().getValueInSystemUnits().floatValue() : 0;

            shouldCalculate = true;
        }

        // shouldCalculate is true exactly when hasCurrentLevel is, so carbs without a reading skip
        // this block.
        if (shouldCalculate) {
            if (currentLevel > target) {
                result += (currentLevel - target) / mCorrectionFactor;

                if (carbs > 0) {
                    // The ratio is the range-limited system-unit figure that readData left in
                    // mCarbsInsulinRatio.
                    result += carbs / mCarbsInsulinRatio;
                }
            } else {
                if (currentLevel > mHypoRange) {
                    result += (currentLevel - target) / mCorrectionFactor;

                    if (carbs > 0) {
                        result += carbs / mCarbsInsulinRatio;
                    }
                }
            }

            // Clamps the result to the range 0 to maxInsulin. With a limit of 25, for example, -2
            // becomes 0 and 40 becomes 25.
            if (result < 0) {
                result = 0;
            }
            if (result > maxInsulin) {
                result = maxInsulin;
            }
        }

        // With on-board insulin, the clamped result is stored as the suggestion, then the on-board
        // amount is subtracted and the result clamped again for the overall figure. A suggestion
        // of 5 with 1.5 on board gives 3.5, and with 6 on board it gives 0.
        if(mOnBoardInsulinValueObject!=null) {
            mSuggestedInsulinValueObject.setValueInSystemUnits(result);
            result -= mOnBoardInsulinValueObject.getValueInSystemUnits().floatValue();
            result = result < 0 ? 0 : result;
            result = result > maxInsulin ? maxInsulin : result;
            mOverallInsulinValueObject.setValueInSystemUnits(result);
        } else {
            mOverallInsulinValueObject.setValueInSystemUnits(result);
        }

        updateInsulinCells();
    }

    /**
     * Sets the row labels and mInsulinUnits. The overall units label is set only when a dose is
     * already shown, since updateInsulinCells sets it on every recalculation.
     */
    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        String label = res.getString("QDEAddTitle");
        mTargetCell.setAddText(label);
        mCurrentLevelCell.setAddText(label);
        mCarbsCell.setAddText(label);

        mTargetCell.setInfoLabelText(res.getString("ICTargetBloodGlucoseTitle"));
        mTargetCell.setInfoLabelTwoLine(17, 466);
        mCurrentLevelCell.setInfoLabelText(res.getString("QDEBloodGlucoseTitle"));
        mCarbsCell.setInfoLabelText(res.getString("QDECarbsTitle"));

        mDosageTitle.setText(res.getString("QDEDosageTitleLabel"));
        mSuggestedCell.setInfo(res.getString("QDESuggestedDosageLabel"));
        mOnBoardCell.setInfo(res.getString("QDEBolusOnBoardTitle"));
        mOverallTitle.setText(res.getString("QDESuggestedDosageLabel"));

        mInsulinUnits = res.getString("VFUnitsTypeTitleLabel");
        mNoDataField.setText(res.getString("QDEInfoTextLabel"));

        mAcceptButton.setText(res.getString("ICAcceptSuggestedDosageButtonTitle"));

        mOnBoardCell.setUnits(mInsulinUnits);
        mSuggestedCell.setUnits(mInsulinUnits);

        if (mOverallInsulinValueObject != null && mOverallInsulinValueObject.getValueInUserUnits() != null) {
            mOverallUnits.setText(mInsulinUnits);
        }
    }

    /**
     * The header shows a cancel control whose click still runs saveValuesToDataEntry, so glucose
     * and carbs go back to DataEntryFragment. Only accept sets the insulin fields.
     */
    @Override
    protected void updateFragmentState() {
        View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveValuesToDataEntry();
            }
        };
        HeaderFragment.HeaderControl rightControl = new HeaderFragment.HeaderControl(rightButtonClickListener);
        mContainerActivity.mHeader.
                showControl(HeaderControlType.CANCEL_BUTTON, rightControl, null, null);
        mContainerActivity.mHeader.setTitle(mRes.getString("ICNavigationTitle"));
    }

    private void showAccept(boolean isAccept) {
        mAcceptButton.setVisibility(isAccept ? View.VISIBLE : View.GONE);
    }

    /**
     * Carbs in user units, or 0 when empty, go to HighCarbsUseCase. Its cancel callback does
     * nothing, so the screen stays as it is.
     */
    private void accept() {
        ValueObject carbsValueObject = mCarbsCell.getValueObject();
        Number carbs = 0;
        if (carbsValueObject != null && carbsValueObject.getValueInUserUnits()!=null) {
            carbs = carbsValueObject.getValueInUserUnits();
        }

        HighCarbsUseCase useCase = new HighCarbsUseCase();
        useCase.execute(mContainerActivity.getPopupsController(), carbs.floatValue(),
                new HighCarbsUseCase.UserDecisionUponHighCarbsWarningListener() {
                    @Override
                    public void onOperationAccepted() {
                        // Static fields pass the result to DataEntryFragment. The reload type
                        // follows mIsBasal, and the value is the overall dose in system units
                        // after any on-board subtraction.
                        DataEntryFragment.sReloadInsulin = mIsBasal ? DataEntryFragment.ReloadInsulinType.BASAL : DataEntryFragment.ReloadInsulinType.BOLUS;

                        final float value = mOverallInsulinValueObject.getValueInSystemUnits().floatValue();

                        DataEntryFragment.sInsulinValue = value;

                        // The adequacy check is started before saving and reports back through its
                        // own onResult callback.
                        checkIcValueInadequate(value);

                        saveValuesToDataEntry();
                    }

                    @Override
                    public void onOperationCancelled() {

                    }
                });
    }

    /**
     * A "1" for the DisableICPopupSuggestedDosage string skips the check. Otherwise the task is
     * started with the value, and the popup appears only when its result is non-null and marked
     * inadequate.
     */
    private void checkIcValueInadequate(final float value) {
        String disableICPopupSuggestedDosage = getStringByKey("DisableICPopupSuggestedDosage");
        if ("1".equals(disableICPopupSuggestedDosage)) {
            return;
        }
        new InsulinAdequateCheckTask() {
            @Override
            public void onResult(ResultHolder data) {
                if (data != null && data.isInadequate()) {
                    showInsulinInadequatePopup(value, data.getAverageValue(), data.getEventsCount());
                }
            }
        }.start(value);
    }

    /**
     * When hints are enabled in the environment, the message also carries the suggested value, the
     * average and the count of insulin events.
     */
    private void showInsulinInadequatePopup(float suggestedValue, Float averageValue, int eventsCount) {
        String message = mRes.getString("ICPopupSugDosText");

        if (Dario.ENVIRONMENT.isShowHints()) {
            message += "\nsuggestedValue: " + suggestedValue + ";" +
                    "\naverageValue: " + averageValue + ";" +
                    "\nInsulin events count for last 7 days: " + eventsCount;
        }

        mContainerActivity.showWarningAlert(mRes.getString("QDEWarningTitle"),
                message,
                mRes.getString("DarioAlertViewCloseButtonTitle"));
    }

    /**
     * Passes back glucose in system units and carbs converted from user units by dividing by the
     * conversion coefficient, never below the extended carbs. For example, 40 entered with a
     * coefficient of 1 and 50 extended gives 50. If DataEntryFragment is not in mFm nothing is
     * passed, but the rulers are still cleared and the screen still switches back.
     */
    private void saveValuesToDataEntry() {
        DataEntryFragment dataEntryFragment = (DataEntryFragment) mFm.findFragmentByTag(DataEntryFragment.TAG);
        if (dataEntryFragment != null) {
            ValueObject glucoseValueObject = mCurrentLevelCell.getValueObject();
            ValueObject carbsValueObject = mCarbsCell.getValueObject();

            dataEntryFragment.updateValues(glucoseValueObject == null ? null : glucoseValueObject.getValueInSystemUnits(),

                    carbsValueObject != null && carbsValueObject.getValueInUserUnits() != null ?
                            Float.valueOf(Math.max(mTransactionCarbsExtended,
                                    carbsValueObject.getValueInUserUnits().floatValue() /
                                            carbsValueObject.getConvertionCoefficient().floatValue())) : null,

                    mMealReference);
        }

        clearRulers();

        switchToDataEntryFragment();
    }

    /**
     * Removing the listeners stops later wheel changes from writing into the rows or recalculating
     * once the screen is left, and the scroll is reset as well. Rulers that were never created are
     * skipped.
     */
    private void clearRulers() {
        clearRuler(mCarbsRule);
        clearRuler(mTargetRule);
        clearRuler(mCurrentLevelRule);
    }

    private void clearRuler(AbstractWheel rule) {
        if (rule != null) {
            rule.removeAllChangingListeners();
            rule.resetScroll();
        }
    }

    /**
     * Turns sliding off again after the menu closes, matching what onCreateView does.
     */
    @Override
    protected void onPostCloseMenu() {
        disableMenuSlide();
    }

    /**
     * Does nothing while there is no container activity or the activity has no base layout.
     */
    private void disableMenuSlide() {
        if (mContainerActivity != null) {
            SlidingPaneLayout baseLayout = mContainerActivity.getBaseLayout();
            if (baseLayout != null) {
                baseLayout.setSlideAllowed(false);
            }
        }
    }

    /**
     * The same transit fragment that switchToDataEntryFragment falls back to last.
     */
    @Override
    protected Class<?> getMainFragmentClass() {
        return DataEntryTransitFragment.class;
    }
}
