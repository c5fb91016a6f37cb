/*
 * Shows glucose and daily-average statistics for one of four fixed periods and keeps them current
 * as data changes. onStart computes the selected period right away for display, and a background
 * job fills a map with results for all four periods. A subscription to the time-based statistics
 * manager delivers period changes, which are shown from that map, or computed directly while the
 * map is still empty. Notifications about finished syncs and new measurements start both
 * calculations again. The dropdown only passes the user's choice to the manager, so that
 * subscription must be active for a new choice to appear.
 */
package com.cynevia.darioandroid.fragments.statistics;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.StatisticsSquare;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.a1c.A1CFragment;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedInit;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.reminders.main.ReminderDropDownView;
import com.cynevia.darioandroid.fragments.statistics.eventBusEvents.OpenStatisticsCategoryEvent;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.popups.StatisticsDetailsPopup;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.statistics.StatisticsPeriod;
import com.cynevia.darioandroid.statistics.TimeBasedStatisticsManager;
import com.cynevia.darioandroid.statistics.calculation.StatisticsCalculation;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.disabler.ToolStateUpdater;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Expects the layout to hold every view id looked up in findViews. Expects mContainerActivity,
 * mRootView and mRes from the base fragment to be ready before onCreateView uses them.
 */
public class StatisticsFragment extends BaseFragmentWithDelayedInit {

    /**
     * Fixes both the dropdown order and the cache keys. Index 0 is TODAY, 1 WEEK, 2 MONTH, 3
     * THREE_MONTHS, so a dropdown position maps straight to a period.
     */
    static final List<StatisticsPeriod> mStatisticsCacheArray;

    public static final String TAG = ScreenSwitchController.getFragmentTag(StatisticsFragment.class);
    private TimeBasedStatisticsManager mTimeBasedMeasurementStatisticsManager;
    private Subscription mSubscription;
    /**
     * Stays empty until the first background calculation finishes, then is swapped whole for a new
     * read-only map rather than changed in place. Readers check isEmpty to know whether results
     * can come from here yet.
     */
    Map<StatisticsPeriod, StatisticsCalculation.StatisticsResult> mUnmodifiableStatisticsCache = Collections.emptyMap();
    /**
     * Read and written only through the synchronized getPeriod and setPeriod, because both the
     * update subscriber and argument handling change it.
     */
    private StatisticsPeriod mPeriod = StatisticsPeriod.getDefaultValue();

    @Override
    protected void delayedInit() {

    }

    @Override
    public boolean isHideable() {
        return true;
    }

    /**
     * Params
     */
    public static final String PERIOD_KEY = "days";

    private View mA1cRowView;

    private TextView mEstimatedA1CLabel;
    private TextView mEstimatedA1CValue;
    private TextView mEstimatedA1CLabelNoData;

    private StatisticsSquare mMeasurementsGeneral;

    private StatisticsSquare mMeasurementsHighest;
    private StatisticsSquare mMeasurementsLowest;

    private StatisticsSquare mMeasurementsInRange;
    private StatisticsSquare mMeasurementsBelowRange;
    private StatisticsSquare mMeasurementsAboveRange;

    private StatisticsSquare mMeasurementsBalancedDays;
    private StatisticsSquare mMeasurementsHypos;
    private StatisticsSquare mMeasurementsHyper;

    private FontTextView mAveragesHeader;

    private FontTextView mBloodGlucoseLabel;
    private FontTextView mDailyCarbsLabel;
    private FontTextView mDailyInsulinIntakeLabel;
    private FontTextView mDailyCaloriesBurnedLabel;

    private FontTextView mBloodGlucoseValue;
    private FontTextView mBloodGlucoseDeviation;
    private FontTextView mDailyCarbsValue;
    private FontTextView mDailyInsulinIntakeValue;
    private FontTextView mDailyCaloriesBurnedValue;

    private FontTextView mDailyCarbsUnits;
    private FontTextView mDailyInsulinIntakeUnits;
    private FontTextView mDailyCaloriesBurnedUnits;

    /**
     * Glucose unit label shown with highest, lowest and deviation values. It stays null until
     * updateUnitsStrings finds a stored glucose unit.
     */
    private String unitsString;

    /**
     * Defaults to false, so values are formatted in the one-decimal style until updateUnitsStrings
     * reads "mgdl" from static data.
     */
    private boolean isMgdlUnit;
    /**
     * Set first from the system units and then, if present, from the "units" field of the carbs
     * JSON in checkCarbsUnitProperty.
     */
    boolean mIsCarbsUnitsValueMetric;

    static {
        // Builds the list once when the class loads and then wraps it as unmodifiable, so its
        // indices cannot shift at runtime.
        List<StatisticsPeriod> statisticsPeriodArrayTemp = new ArrayList<StatisticsPeriod>();
        statisticsPeriodArrayTemp.add(StatisticsPeriod.TODAY);
        statisticsPeriodArrayTemp.add(StatisticsPeriod.WEEK);
        statisticsPeriodArrayTemp.add(StatisticsPeriod.MONTH);
        statisticsPeriodArrayTemp.add(StatisticsPeriod.THREE_MONTHS);
        mStatisticsCacheArray = Collections.unmodifiableList(statisticsPeriodArrayTemp);
    }

    /**
     * Observable.just evaluates its argument at once, so this calculation runs on the calling
     * thread when the method is called, not when someone subscribes. Only delivery can be moved to
     * another scheduler.
     */
    private Observable<StatisticsCalculation.StatisticsResult> reCalculateStatisticsOfDay(StatisticsPeriod statisticsPeriod) {
        DarioUtils.log("");
        return Observable.just(StatisticsCalculation.getInstance().updateStatisticsFragmentData(statisticsPeriod.getDaysInterval(), isMgdlUnit));
    }

    /**
     * Computes a result for each of the four periods off the main thread and publishes the map as
     * the new cache. Failures are only logged, and the previous cache is kept.
     */
    private void reCalculateAllStatisticsOnWorkerThread() {
        Observable.just(mStatisticsCacheArray).map(new Func1<List<StatisticsPeriod>, LinkedHashMap<StatisticsPeriod, StatisticsCalculation.StatisticsResult>>() {
            // A new anonymous mapper, and so a new map, is made on every call, so results from an
            // earlier run are not reused. The LinkedHashMap keeps the order of
            // mStatisticsCacheArray.
            LinkedHashMap<StatisticsPeriod, StatisticsCalculation.StatisticsResult> statisticsCacheTemp =
                    new LinkedHashMap<StatisticsPeriod, StatisticsCalculation.StatisticsResult>(mStatisticsCacheArray.size());

            @Override
            public LinkedHashMap<StatisticsPeriod, StatisticsCalculation.StatisticsResult> call(List<StatisticsPeriod> statisticsPeriods) {
                DarioUtils.log("reCalculating Statistics");
                for (StatisticsPeriod statisticsPeriod : statisticsPeriods) {
                    // isMgdlUnit is read here on the computation thread, so the map holds values
                    // in whatever unit was known when the job ran.
                    statisticsCacheTemp.put(statisticsPeriod, StatisticsCalculation.getInstance().updateStatisticsFragmentData(statisticsPeriod.getDaysInterval(), isMgdlUnit));
                }
                return statisticsCacheTemp;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<LinkedHashMap<StatisticsPeriod, StatisticsCalculation.StatisticsResult>>() {
                    @Override
                    public void call(LinkedHashMap<StatisticsPeriod, StatisticsCalculation.StatisticsResult> statisticsPeriodStatisticsResultLinkedHashMap) {
                        DarioUtils.log("stat calculation finished");
                        // Assigning a fresh wrapper replaces the cache in one step, so readers see
                        // either the old map or the complete new one.
                        mUnmodifiableStatisticsCache = Collections.unmodifiableMap(statisticsPeriodStatisticsResultLinkedHashMap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("exception in call: ", throwable);
                    }
                });
    }

    private ReminderDropDownView mReminderDropDownView;

    /**
     * Shows or hides the whole estimated A1C row as the tool is enabled or disabled.
     */
    private final ToolStateUpdater mToolStateUpdater = new ToolStateUpdater("DisableA1CController") {
        @Override
        public void onUpdateState(boolean isToolEnabled) {
            // mA1cRowView is null until findViews runs in onCreateView.
            if (mA1cRowView != null)
                mA1cRowView.setVisibility(isToolEnabled ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the addToolStateUpdater call in onCreateView, so the controller holds no updater
        // for a destroyed view.
        mContainerActivity.getToolDisableController().removeToolStateUpdater(mToolStateUpdater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.statistics_fragment, null);
        mTimeBasedMeasurementStatisticsManager =
                Dario.getInstance().getAppComponent().getUserStateManager().getUserComponent().getTimeBasedStatisticsManager();
        // The order matters: findViews sets the fields the later steps use, and updateUnitsStrings
        // sets unitsString before initViews puts it on the highest and lowest squares.
        findViews();
        updateUnitsStrings();
        initSpinner();
        initViews();
        setListeners();
        // Both observers start full recalculations: one after a successful sync that brought
        // measurements, the other after each measurement that is not cancelled.
        Dario.getNotificationManager().registerObserver(updateAfterSyncObserver);
        Dario.getNotificationManager().registerObserver(updateafterMeasurement);
        // Lets a "days" argument override the default period before the first onStart computes
        // data for it.
        checkArguments(getArguments());
        mContainerActivity.getToolDisableController().addToolStateUpdater(mToolStateUpdater);
        // Applies the current enabled state at once, because the updater otherwise reacts only to
        // later changes.
        mToolStateUpdater.checkInitialState();
        return mRootView;
    }

    @Override
    public void updateStateOnArgumentsChange(Bundle bundle) {
        // Changes only the stored period and the dropdown index. The statistics shown are not
        // recalculated here.
        checkArguments(bundle);
        DarioUtils.log("mPeriod " + getIndexOfPeriod(getPeriod()));
        mReminderDropDownView.setSelectedIndex(getIndexOfPeriod(getPeriod()));
    }

    /**
     * Returns -1 for a period that is not one of the four listed.
     */
    private int getIndexOfPeriod(StatisticsPeriod statisticsPeriod){
        return mStatisticsCacheArray.indexOf(statisticsPeriod);
    }

    @Override
    protected void handleOnHiddenChangeAppear() {
        // Arguments may have changed while the fragment was hidden, so they are read again before
        // it reappears.
        checkArguments(getArguments());
        mReminderDropDownView.setSelectedIndex(getIndexOfPeriod(getPeriod()));
        super.handleOnHiddenChangeAppear();
    }

    /**
     * Does nothing when the bundle is null, the "days" entry is missing, or
     * StatisticsPeriod.getPeriod returns null for its text.
     */
    private void checkArguments(Bundle arguments) {
        if (arguments != null) {
            String paramsPeriod = arguments.getString(PERIOD_KEY);
            if (paramsPeriod != null) {
                StatisticsPeriod period = StatisticsPeriod.getPeriod(paramsPeriod);
                if(period != null) {
                    DarioUtils.log("paramsPeriod " + period);
                    setPeriod(period);
                }
            }
        }
    }

    private void findViews() {

        mA1cRowView = mRootView.findViewById(R.id.statistics_a1c_row);

        mEstimatedA1CLabel = (TextView) mA1cRowView.findViewById(R.id.stat_estimated_e1c_label);
        mEstimatedA1CValue = (TextView) mA1cRowView.findViewById(R.id.stat_estimated_e1c_value);
        mEstimatedA1CLabelNoData = (TextView) mA1cRowView.findViewById(R.id.stat_estimated_e1c_label_no_data);

        mMeasurementsGeneral = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_general);

        mMeasurementsLowest = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_lowest_mgdl);
        mMeasurementsHighest = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_highest_mgdl);

        mMeasurementsInRange = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_inrange);
        mMeasurementsBelowRange = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_below_range);
        mMeasurementsAboveRange = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_above_range);

        mMeasurementsBalancedDays = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_balanced_days);
        mMeasurementsHypos = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_hypos);
        mMeasurementsHyper = (StatisticsSquare) mRootView.findViewById(R.id.stat_measurement_hypers);

        mAveragesHeader = (FontTextView) mRootView.findViewById(R.id.stat_averages_param_header);

        mBloodGlucoseLabel = (FontTextView) mRootView.findViewById(R.id.stat_averages_blood_glucose_label);
        mDailyCarbsLabel = (FontTextView) mRootView.findViewById(R.id.stat_averages_carbs_label);
        mDailyInsulinIntakeLabel = (FontTextView) mRootView.findViewById(R.id.stat_averages_insulin_intake_label);
        mDailyCaloriesBurnedLabel = (FontTextView) mRootView.findViewById(R.id.stat_averages_calories_burned_label);

        mBloodGlucoseValue = (FontTextView) mRootView.findViewById(R.id.stat_averages_blood_glucose_result);
        mBloodGlucoseDeviation = (FontTextView) mRootView.findViewById(R.id.stat_averages_blood_glucose_deviation);
        mDailyCarbsValue = (FontTextView) mRootView.findViewById(R.id.stat_averages_carbs_result);
        mDailyInsulinIntakeValue = (FontTextView) mRootView.findViewById(R.id.stat_averages_insulin_intake_value);
        mDailyCaloriesBurnedValue = (FontTextView) mRootView.findViewById(R.id.stat_averages_calories_burned_value);

        mDailyCarbsUnits = (FontTextView)mRootView.findViewById(R.id.stat_averages_carbs_units);
        mDailyInsulinIntakeUnits = (FontTextView)mRootView.findViewById(R.id.stat_averages_insulin_units);
        mDailyCaloriesBurnedUnits = (FontTextView)mRootView.findViewById(R.id.stat_averages_calories_burned_units);

    }

    /**
     * Reads the glucose unit and carbs unit settings from static data and sets isMgdlUnit,
     * unitsString and the carbs unit label. It is called on view creation and on every
     * updateFragmentState.
     */
    private void updateUnitsStrings() {
        // With no adapter, or no stored glucose unit, the method returns early and every unit
        // field keeps its previous value.
        if(getDBAdapter() == null){
            return;
        }

        HashMap<String, DarioEventStaticDataChange> staticData = getDBAdapter().getStaticData(new String[]{"sglu", "scun"});

        if(staticData.get("sglu") == null || staticData.get("sglu").getValue() == null){
            return;
        }

        // Any stored glucose unit other than the exact string "mgdl" is treated as the other unit.
        isMgdlUnit = "mgdl".equals(staticData.get("sglu").getValue());
        if (isMgdlUnit) {
            unitsString = mRes.getString("VFmgdLTypeTitleLabel");
        } else {
            unitsString = mRes.getString("VFmmolLTypeTitleLabel");
        }

        ValueObject valueObject;
        boolean isUnitsMode;

        // The "scun" entry is read without a null check, so it must exist once "sglu" is present.
        Object staticCarbsUnitsProperty = staticData.get("scun").getValue();
        mIsCarbsUnitsValueMetric = isSystemUnitsMetric();

        // With no carbs setting stored, units mode is assumed and the system units decide metric
        // or not.
        if (staticCarbsUnitsProperty == null) {
            isUnitsMode = true;
            valueObject = ValueFactory.
                    newObjectForCarbsExchangesWithInitialSIValue(mRes, mIsCarbsUnitsValueMetric, 0.01f);
        } else {
            String carbsUnitsProperty = staticCarbsUnitsProperty.toString();

            // The stored carbs setting is JSON text. Its "value" field chooses units or exchanges,
            // and "exchanges_value" may be JSON null.
            JsonObject jsonCarbsUnitsProperty = (JsonObject)new JsonParser().parse(carbsUnitsProperty);

            isUnitsMode = "units".equals(jsonCarbsUnitsProperty.get("value").getAsString());
            // Overrides the system-derived metric flag set just above whenever the JSON has a
            // "units" field.
            checkCarbsUnitProperty(jsonCarbsUnitsProperty);

            // A JSON null here counts as 0.0 because getAsFloat cannot read a JsonNull.
            JsonElement jsonElement = jsonCarbsUnitsProperty.get("exchanges_value");
            valueObject = ValueFactory.
                    newObjectForCarbsExchangesWithInitialSIValue(mRes, mIsCarbsUnitsValueMetric,
                            jsonElement.getClass() == JsonNull.class ? 0.0f : jsonElement.getAsFloat());
        }

        // In units mode the label is the user-unit label from the value object. Whether it matches
        // the gram or ounce label, the text shown is the same string.
        if(isUnitsMode) {
            String staticCarbsUnits = valueObject.getLabelForUserUnits();
            mDailyCarbsUnits.setText(getStringByKey("VFgrTypeTitleLabel").equals(staticCarbsUnits) ?
                            getStringByKey("VFgrTypeTitleLabel") :
                            (getStringByKey("VFozTypeTitleLabel").equals(staticCarbsUnits) ?
                                    getStringByKey("VFozTypeTitleLabel") : staticCarbsUnits)
            );
        }else{
            // Any "value" other than "units" shows the exchanges label.
            mDailyCarbsUnits.setText(getStringByKey("VFexcTypeTitleLabel"));
        }
    }

    /**
     * A missing "units" field falls back to the system setting, any value other than "metric"
     * means non-metric, and the result is stored in mIsCarbsUnitsValueMetric.
     */
    private void checkCarbsUnitProperty(JsonObject jsonCarbsUnitsProperty) {
        JsonElement units = jsonCarbsUnitsProperty.get("units");

        if(units == null){
            mIsCarbsUnitsValueMetric = isSystemUnitsMetric();
        }else{
            mIsCarbsUnitsValueMetric  = "metric".equals(units.getAsString());
        }
    }

    /**
     * True only when the stored "sunt" value is exactly "metric".
     */
    private boolean isSystemUnitsMetric(){
        return "metric".equals(getDBAdapter().getStaticData("sunt").getValue());
    }

    /**
     * Fills every square and the unit labels with placeholder "0" values and fixed colors until
     * the first result comes in. It also wires the button that opens the A1C screen.
     */
    private void initViews() {
        mMeasurementsGeneral.setText("", "0", mRes.getString("DashboardStatisticsMeasurements"), "-");
        mMeasurementsGeneral.setTextColor(getResources().getColor(R.color.grey));
        // The count square gets larger digits than the others.
        mMeasurementsGeneral.setValueTextSize(45);

        mMeasurementsHighest.setText(mRes.getString("DashboardStatisticsHighest"), "0", unitsString, "");
        mMeasurementsHighest.setTextColor(getResources().getColor(R.color.grey));
        mMeasurementsLowest.setText(mRes.getString("DashboardStatisticsLowest"), "0", unitsString, "");
        mMeasurementsLowest.setTextColor(getResources().getColor(R.color.grey));

        // The five squares that take touch listeners all get a plain background color here. The
        // touch handler casts the background to ColorDrawable, so that color must be set first.
        mMeasurementsInRange.setBackgroundColor(getResources().getColor(R.color.dario_b7));
        mMeasurementsInRange.setText("", "0", mRes.getString("DashboardStatisticsInRange"), "");
        mMeasurementsInRange.setTextColor(getResources().getColor(R.color.stat_second_row));

        mMeasurementsBelowRange.setBackgroundColor(getResources().getColor(R.color.dario_b7));
        mMeasurementsBelowRange.setText("", "0", mRes.getString("DashboardStatisticsBelowRange"), "");
        mMeasurementsBelowRange.setTextColor(getResources().getColor(R.color.stat_second_row));

        mMeasurementsAboveRange.setBackgroundColor(getResources().getColor(R.color.dario_b7));
        mMeasurementsAboveRange.setText("", "0", mRes.getString("DashboardStatisticsAboveRange"), "");
        mMeasurementsAboveRange.setTextColor(getResources().getColor(R.color.stat_second_row));

        mMeasurementsBalancedDays.setBackgroundColor(getResources().getColor(R.color.dario_b6));
        mMeasurementsBalancedDays.setText("", "0", mRes.getString("DashboardStatisticsBalancedDays").toUpperCase(), "");
        mMeasurementsBalancedDays.setTextColor(getResources().getColor(R.color.stat_third_row_1));

        mMeasurementsHypos.setBackgroundColor(getResources().getColor(R.color.dario_b13));
        mMeasurementsHypos.setText("", "0", mRes.getString("DashboardStatisticsHypos"), "");
        mMeasurementsHypos.setTextColor(getResources().getColor(R.color.stat_third_row_2));

        mMeasurementsHyper.setBackgroundColor(getResources().getColor(R.color.dario_b12));
        mMeasurementsHyper.setText("", "0", mRes.getString("DashboardStatisticsHypers"), "");
        mMeasurementsHyper.setTextColor(getResources().getColor(R.color.stat_third_row_3));

        mDailyCaloriesBurnedUnits.setText(mRes.getString("FECaloriesKcalTitleText"));
        mDailyInsulinIntakeUnits.setText(mRes.getString("VFUnitsTypeTitleLabel"));

        // Only the below-range and above-range squares get a status drawable. showStatisticDetails
        // passes it to the popup strip.
        mMeasurementsBelowRange.setDrawableLeft(R.drawable.dashboard_status_red);
        mMeasurementsAboveRange.setDrawableLeft(R.drawable.dashboard_status_purple);

        mMeasurementsLowest.setBottomLineColor(getResources().getColor(R.color.stat_bg_grey_line));
        mMeasurementsHighest.setBottomLineColor(getResources().getColor(R.color.stat_bg_grey_line));

        // set statistics a1c button listener
        mRootView.findViewById(R.id.statistics_show_a1c_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.switchMenuFragment(A1CFragment.TAG, false);
            }
        });
    }

    /**
     * Shows the selected period right away from a calculation done on the current thread, while
     * all four periods are refreshed in the background for later period switches.
     */
    private void recalculateAllStatisticsAndShowInUi() {
        DarioUtils.log("");
        reCalculateAllStatisticsOnWorkerThread();
        showStatisticsPeriodDataInUiThread(reCalculateStatisticsOfDay(getPeriod()));
    }

    /**
     * Converts a stored glucose value into the user's unit through the value factory. It returns 0
     * when no value object or converted value is available.
     */
    private float getGlucoseValue(float initialValueFromMeasurement) {
        ValueObject glucoseValueObject
                = ValueFactory.newObjectForGlucoseMeasurementResult(mRes, getDBAdapter(),
                initialValueFromMeasurement);

        return (glucoseValueObject != null && glucoseValueObject.getValueInUserUnits() != null) ? glucoseValueObject.getValueInUserUnits().floatValue() : 0.0f;
    }

    /**
     * mg/dL values become whole numbers, for example 99.6 gives "100". Other units keep one
     * decimal, for example 5.55 gives "5.6".
     */
    private String getFmtGlucoseValue(float initialValueFromMeasurement) {
        float glucoseValue = getGlucoseValue(initialValueFromMeasurement);

        return isMgdlUnit ? Math.round(glucoseValue) + "" : formatFloat(glucoseValue);
    }

    /**
     * Writes one period's result into every square and average field.
     */
    private void updateData(StatisticsCalculation.StatisticsResult result) {

        DarioUtils.log("");

        // Results arrive asynchronously, so this guard skips updates once the fragment has left
        // its activity.
        if (result == null || !isAdded() || isDetached()) {
            return;
        }

        mMeasurementsGeneral.setTextValue(result.measurementsCount + "");
        mMeasurementsGeneral.setTextDescription("(" + formatFloat(result.avgGlucoseValue) + " " + mRes.getString("DashboardStatisticsAvgPerDay") + ")");

        mMeasurementsLowest.setTextValue(getFmtGlucoseValue(result.lowestValue) + "");
        mMeasurementsHighest.setTextValue(getFmtGlucoseValue(result.highestValue) + "");

        mMeasurementsHypos.setTextValue(result.hyposCount + "");
        mMeasurementsHyper.setTextValue(result.hypersCount + "");

        // estimated A1C is shown only with enough measurements
        if (result.measurementsCount < 25) {
            // Below 25 measurements the calculation block is hidden and a no-data message is shown
            // in its place.
            mRootView.findViewById(R.id.stat_estimated_no_data).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.stat_estimated_calculation).setVisibility(View.GONE);
            mEstimatedA1CLabelNoData.setText(mRes.getString("DashboardStatisticsEstimatedA1CNoData"));
        } else {
            mRootView.findViewById(R.id.stat_estimated_no_data).setVisibility(View.GONE);
            mRootView.findViewById(R.id.stat_estimated_calculation).setVisibility(View.VISIBLE);

            // Estimated A1C is (average + 46.7) / 28.7. For 154 mg/dL that is 200.7 / 28.7 = 6.99,
            // shown as "7.0". In the other unit the average is first multiplied by 18, so 8.0
            // gives 190.7 / 28.7 = 6.64, shown as "6.6".
            if (isMgdlUnit)
                mEstimatedA1CValue.setText(formatFloat((float) ((float) (result.bloogGlucose + 46.7) / 28.7)));
            else
                mEstimatedA1CValue.setText(formatFloat((float) ((float) (result.bloogGlucose * 18 + 46.7) / 28.7)));
        }

        // The in-range text is rebuilt each time so it can show the rounded percentage. For
        // example, 66.5 rounds to 67 and gives "... (67%)".
        mMeasurementsInRange.setText("", "0", mRes.getString("DashboardStatisticsInRange") + " (" + Math.round(result.inRangePercent) + "%)", "");
        mMeasurementsInRange.setTextValue(result.inRangeCount + "");

        mMeasurementsAboveRange.setTextValue(result.aboveRangeCount + "");
        mMeasurementsBelowRange.setTextValue(result.belowRangeCount + "");

        mMeasurementsBalancedDays.setTextValue(result.getBalancedDaysCount() + "");

        if (isMgdlUnit) {
            mBloodGlucoseValue.setText(Math.round(result.bloogGlucose) + "");
        } else {
            mBloodGlucoseValue.setText(formatFloat(result.bloogGlucose) + "");
        }

        // "##.#" keeps at most one decimal and drops a trailing zero, so 12.34 becomes "12.3" and
        // 3.0 becomes "3". The unit label goes on a second line.
        String deviationStr = "(" + getResources().getString(R.string.plusminusunicode) + new DecimalFormat("##.#").format(result.bloodGlucoseDeviation) + ")\n" + unitsString;

        mBloodGlucoseDeviation.setText(deviationStr);

        // Daily carbs are converted from the stored value into the user's carbs unit before
        // display.
        ValueObject carbsLabel = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), Double.valueOf(result.dailyCarbs));

        // Rounds up to one decimal before formatting, so 12.31 becomes 12.4.
        mDailyCarbsValue.setText("" + carbsLabel.getNumberFormatterForUserUnits().
                format(Math.ceil(10.0 * (Double)carbsLabel.getValueInUserUnits()) / 10.0));
        mDailyCaloriesBurnedValue.setText(Math.round(result.dailyCaloriesBurned) + "");
        mDailyInsulinIntakeValue.setText(formatFloat(result.dailyInsulinIntake));
    }

    /**
     * Always one decimal with half-up rounding, so 6.25 gives "6.3" and 6.24 gives "6.2". The
     * decimal separator follows the default locale.
     */
    public String formatFloat(float value) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    /**
     * Darkens the square while it is pressed and restores its saved color on release or cancel. It
     * opens the details popup on release.
     */
    public void setOnStatisticsSquareClickListener(final StatisticsSquare item) {
        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Saves the current color so it can be restored. The cast needs the
                        // background to be a plain color.
                        item.setReserverColor(((ColorDrawable) item.getBackground()).getColor());
                        item.setBackgroundColor(Color.BLACK);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The popup is opened before the color is restored, so the color it reads
                        // with getReservedColor is the saved one, not black.
                        showStatisticDetails(item);
                        item.setBackgroundColor(item.getReservedColor());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        item.setBackgroundColor(item.getReservedColor());
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, which is what lets the square receive
                // ACTION_UP after ACTION_DOWN.
                return true;

            }
        });
    }

    /**
     * Only the range and hypo/hyper squares open details. The count, highest, lowest and
     * balanced-days squares take no touch handling.
     */
    public void setListeners() {
        setOnStatisticsSquareClickListener(mMeasurementsInRange);
        setOnStatisticsSquareClickListener(mMeasurementsAboveRange);
        setOnStatisticsSquareClickListener(mMeasurementsBelowRange);
        setOnStatisticsSquareClickListener(mMeasurementsHyper);
        setOnStatisticsSquareClickListener(mMeasurementsHypos);
    }

    /**
     * Opens the details popup listing the measurements behind the touched square for the current
     * period.
     */
    public void showStatisticDetails(final StatisticsSquare item) {

        if (!(getActivity() instanceof TabDarioActivity)) {
            return;
        }

        // Details come only from the background cache, so nothing opens until the first
        // calculation of all periods has finished.
        if (getLastPeriodStatisticsResult() == null)
            return;

        // The event is posted before the popup is shown.
        DarioEventBus.getInstance().post(new OpenStatisticsCategoryEvent());
        StatisticsDetailsPopup popup = mContainerActivity.getPopupsController().showStatisticsDetailsPopup();

        popup.setHeaderText(item.getSubText());
        popup.setStripDrawable(item.getDrawableLeft());
        popup.resetTabsColors();
        // The header takes the color saved on touch-down, not the black shown while pressed.
        if (item.getBackground() instanceof ColorDrawable) {
            popup.setHeaderBackgroundColor(item.getReservedColor());
        }

        // Starts from an empty list so a square that matches no branch below shows no stale rows.
        popup.setAdapterData(new ArrayList<>());
        if (item == mMeasurementsHyper) {
            popup.setAdapterData(getLastPeriodStatisticsResult().hypersArray);
        } else if (item == mMeasurementsHypos) {
            popup.setAdapterData(getLastPeriodStatisticsResult().hyposArray);
        } else if (item == mMeasurementsInRange) {
            popup.setAdapterData(getLastPeriodStatisticsResult().inRangeArray);
        } else if (item == mMeasurementsAboveRange) {
            popup.setAdapterData(getLastPeriodStatisticsResult().aboveArray);
        } else if (item == mMeasurementsBelowRange) {
            popup.setAdapterData(getLastPeriodStatisticsResult().belowArray);
        }
        // Tells the popup which glucose unit the listed values use.
        popup.setIsMgdlUnit(isMgdlUnit);
    }

    /**
     * Fills the dropdown with localized period names in mStatisticsCacheArray order and selects
     * the current period's index. It runs again on every localization change.
     */
    private void initSpinner() {
        List<String> periods = new ArrayList<String>(mStatisticsCacheArray.size());
        for (StatisticsPeriod statisticsPeriod : mStatisticsCacheArray) {
            periods.add(getStringByKey(statisticsPeriod.getLocalizationKey()));
        }

        mReminderDropDownView = (ReminderDropDownView) mRootView.findViewById(R.id.reminder_drop_down_view);
        mReminderDropDownView.setItems(periods, new ReminderDropDownView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Positions past the end of the list are ignored.
                if (mStatisticsCacheArray.size() <= position) {
                    return;
                }
                if (!mStatisticsCacheArray.isEmpty()) {
                    // Only tells the manager. The fragment's period and display change when the
                    // manager emits through the subscription made in registerForStatisticsUpdates.
                    mTimeBasedMeasurementStatisticsManager.setCurrent(mStatisticsCacheArray.get(position));
                }
            }
        }, getIndexOfPeriod(getPeriod()));
        mReminderDropDownView.setGravity(Gravity.LEFT);
    }

    /**
     * Moves delivery to the main thread. Null results are dropped, and errors are only logged.
     */
    void showStatisticsPeriodDataInUiThread(final Observable<StatisticsCalculation.StatisticsResult> statisticsResultObservable) {
        statisticsResultObservable.observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<StatisticsCalculation.StatisticsResult>() {
                    @Override
                    public void call(StatisticsCalculation.StatisticsResult statisticsResult) {
                        if (statisticsResult != null){
                            updateData(statisticsResult);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("exception in call: ", throwable);
                    }
                });
    }

    /**
     * Sets the header title only while visible, so a hidden fragment does not overwrite another
     * screen's title. It then rebuilds the dropdown labels in the new language.
     */
    @Override
    public void applyLocalization(DarioResources mRes, ApplyLocalizationReason reason) {
        if (!isHidden()) {
            mContainerActivity.mHeader.setTitle(mRes.getString("DarioMenuItemTitleStatistics"));
        }
        mEstimatedA1CLabel.setText(mRes.getString("DashboardStatisticsEstimatedA1C"));
        mBloodGlucoseLabel.setText(mRes.getString("DashboardStatisticsBloodGlucose"));
        mDailyCarbsLabel.setText(mRes.getString("DashboardStatisticsDailyCarbs"));
        mDailyInsulinIntakeLabel.setText(mRes.getString("DashboardStatisticsDailyInsulinIntake"));
        mDailyCaloriesBurnedLabel.setText(mRes.getString("DashboardStatisticsDailyBurntCalories"));
        mAveragesHeader.setText(mRes.getString("DashboardStatisticsAverages"));

        initSpinner();
    }

    /**
     * In the alternative mode the header shows a back button to the previous fragment and sliding
     * is turned off. Otherwise the full slide controls are shown. Unit labels are refreshed in
     * both cases.
     */
    @Override
    protected void updateFragmentState() {
        if (mContainerActivity.statistics_alternative_mode) {
            mContainerActivity.mHeader.showControl(HeaderControlType.BACK,
                    new HeaderFragment.HeaderControl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContainerActivity.switchMenuFragment(TabDarioActivity.getPreviousFragmentTag(), false);
                        }
                    }), null, null, true);
            // Sliding is turned off only in this branch.
            mContainerActivity.getBaseLayout().setSlideAllowed(false);
        } else {
            mContainerActivity.mHeader.showControl(HeaderControlType.ALL_SLIDE_CONTROLS, null, null, null, true);
        }
        updateUnitsStrings();
    }

    public static boolean sNeedToWait;

    /**
     * Stops reacting to period changes while not visible.
     */
    @Override
    public void onStop() {
        unregisterForStatisticsUpdatesIfSubscribed();
        super.onStop();
    }

    @Override
    public void onStart() {
        // Recalculation comes before subscribing. Passing true replaces any existing subscription
        // with a fresh one.
        recalculateAllStatisticsAndShowInUi();
        registerForStatisticsUpdates(true);
        super.onStart();
    }

    /**
     * Hiding cancels the subscription. Showing subscribes only if there is no active subscription
     * already.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        DarioUtils.log("on hidden changed to " + hidden);
        if (hidden) {
            unregisterForStatisticsUpdatesIfSubscribed();
        } else {
            registerForStatisticsUpdates(false);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Safe to call repeatedly, because an already cancelled or missing subscription is skipped.
     */
    private void unregisterForStatisticsUpdatesIfSubscribed() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * With needToReregister false, an active subscription is kept. With true, it is cancelled and
     * replaced.
     */
    private void registerForStatisticsUpdates(boolean needToReregister) {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            if (needToReregister) {
                mSubscription.unsubscribe();
            } else {
                return;
            }
        }
        mSubscription = mTimeBasedMeasurementStatisticsManager.registerForUpdates().subscribe(new Action1<StatisticsPeriod>() {
            @Override
            public void call(StatisticsPeriod statisticsPeriod) {
                DarioUtils.log("period is " + statisticsPeriod);
                // A period outside the four listed is shown as TODAY.
                if (mStatisticsCacheArray.indexOf(statisticsPeriod) == -1) {
                    statisticsPeriod = StatisticsPeriod.TODAY;
                }
                DarioUtils.log("chosen period: " + statisticsPeriod.name());
                setPeriod(statisticsPeriod);
                // Before the background cache is ready, the chosen period is computed on the
                // emitting thread. After that it comes from the cache.
                if (mUnmodifiableStatisticsCache.isEmpty()) {
                    showStatisticsPeriodDataInUiThread(reCalculateStatisticsOfDay(statisticsPeriod));
                } else {
                    showStatisticsPeriodDataInUiThread(Observable.just(mUnmodifiableStatisticsCache.get(statisticsPeriod)));
                }
            }
        });
    }

    /**
     * Looks up the current period in the background cache. It returns null until that cache has
     * been filled.
     */
    private synchronized StatisticsCalculation.StatisticsResult getLastPeriodStatisticsResult() {
        return mUnmodifiableStatisticsCache.get(getPeriod());
    }

    private synchronized void setPeriod(StatisticsPeriod period) {
        mPeriod = period;
    }

    private synchronized StatisticsPeriod getPeriod(){
        return mPeriod;
    }

    /**
     * Recalculates only after a successful sync that brought at least one measurement event.
     */
    DarioNotificationObserver updateAfterSyncObserver = new DarioNotificationObserver(this, DarioNotificationSyncFinished.class) {
        @Override
        public void onNotify(DarioNotification darioNotification) {
            DarioNotificationSyncFinished notificationSyncFinishedCasted = (DarioNotificationSyncFinished) darioNotification;
            if (notificationSyncFinishedCasted.syncStats.getIsSuccessful()) {
                if (notificationSyncFinishedCasted.syncStats.getMeasurementEventsAmount() > 0) {
                    recalculateAllStatisticsAndShowInUi();
                }
            }
        }
    };

    /**
     * Recalculates for each new measurement notification unless it is marked cancelled.
     */
    DarioNotificationObserver updateafterMeasurement = new DarioNotificationObserver(this, DarioNotificationDbNewMeasurement.class) {
        @Override
        public void onNotify(DarioNotification darioNotification) {
            DarioNotificationDbNewMeasurement notificationDbNewMeasurementCasted = (DarioNotificationDbNewMeasurement) darioNotification;

            if (notificationDbNewMeasurementCasted.isCancelled())
                return;

            recalculateAllStatisticsAndShowInUi();
        }
    };
}
