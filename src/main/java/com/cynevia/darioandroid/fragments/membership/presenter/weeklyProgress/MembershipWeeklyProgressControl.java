/*
 * Fills the weekly-progress membership card with glucose statistics for the last seven days.
 * fetchData passes this control as the callback to a MembershipWeekProgressModel, which queries
 * the database off the main thread and calls onFinished with one raw record per day. onFinished
 * builds the week's totals and averages and one item per day with a weekday label and value
 * holders. setData then pushes them to the content view and expands the card. Values arrive in
 * mmol/L and are shown in mg/dL or mmol/L depending on the user's unit setting, which is read
 * again each time a value is formatted.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress;

import android.support.annotation.NonNull;
import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.fragments.membership.model.IMembershipModel;
import com.cynevia.darioandroid.fragments.membership.presenter.IMembershipItem;
import com.cynevia.darioandroid.fragments.membership.presenter.MembershipBaseControl;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.model.DailyProgressStatsRawData;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.model.DayOfWeek;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.model.MembershipWeekProgressModel;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.IWeeklyProgressContentView;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.MembershipWeekProgressData;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MeasurementDataHolder;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MembershipDayProgressItemModel;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.fragments.membership.view.MembershipExpandableView;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Serves as the callback of its own model. The model holds it only through a weak reference, so
 * results reach this control only while something else still references it.
 */
public class MembershipWeeklyProgressControl extends MembershipBaseControl<IMembershipItem> implements Callback<List<DailyProgressStatsRawData>> {
    private final MembershipExpandableView expandableView;
    private final IMembershipModel<List<DailyProgressStatsRawData>> model;
    private IWeeklyProgressContentView weeklyProgressContentView;
    private final UserMetaDataHolder userMetaDataHolder;
    private final DarioResources mDarioResources;

    public MembershipWeeklyProgressControl(MembershipExpandableView expandableView,
                                           MembershipModel mUserMembershipModel, IMembershipItem item,
                                           IWeeklyProgressContentView weeklyProgressContentView) {
        super(mUserMembershipModel, item);
        this.expandableView = expandableView;
        this.weeklyProgressContentView = weeklyProgressContentView;
        // Created once per control and shared by fetchData and clear.
        model = new MembershipWeekProgressModel(DBAdapter.getInstance());
        userMetaDataHolder = Dario.getInstance().getAppComponent().getUserStateManager().getUserMetaData();
        mDarioResources = Dario.getInstance().getDarioResources();

        // The info button opens a popup explaining the card. Nothing happens when the main
        // activity is not available.
        item.enableInfoClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabDarioActivity mainActivityIfAvailable =
                                Dario.getInstance().getMainActivityIfAvailable();
                        if (mainActivityIfAvailable != null) {
                            mainActivityIfAvailable
                                    .getPopupsController()
                                    .showDefaultPopup(
                                            mDarioResources.getString("MMLast7Days"),
                                            mDarioResources.getString("MMLast7DaysAlertMessage"),
                                            mDarioResources.getString("IPCloseButtonTitle"));
                        }
                    }
                });
    }

    @Override
    public void applyLocalization(DarioResources darioResources, ApplyLocalizationReason applyLocalizationReason) {
        item.setTitle(darioResources.getString("MMLast7Days"));
        weeklyProgressContentView.setMeasurementsLabel(
                darioResources.getString("DashboardStatisticsMeasurements"));
        weeklyProgressContentView.setAvgValueLabelText(mDarioResources.getString("MCAvgBGLabel"));
    }

    /**
     * A null argument changes nothing. Otherwise every text and the day items are filled before
     * the card is made expandable and expanded, so the card opens only with data in place.
     */
    private void setData(MembershipWeekProgressData data) {
        if (data != null) {
            weeklyProgressContentView.setTotalMeasurementCountText(data.getTotalMeasurementsCount());
            weeklyProgressContentView.setMeasurementsAvgPerDayText(
                    data.getAverageMeasurementsPerDayCount()
                            + " "
                            + mDarioResources.getString("DashboardStatisticsAvgPerDay"));

            weeklyProgressContentView.setAvgValueText(data.getAverageGlucoseValue());
            weeklyProgressContentView.setAvgUnitText(getUnitsFormat());
            weeklyProgressContentView.setDayProgressValues(data.getDayModels());
            item.setExpandable(true);
            expandableView.expand();
        }
    }

    @NonNull
    private String getUnitsFormat() {
        return userMetaDataHolder.isMeasurementUnitsMgdl()
                ? mDarioResources.getString("SettingsDiabetesProfileGroupImperialTitle")
                : mDarioResources.getString("SettingsDiabetesProfileGroupSiTitle");
    }

    @Override
    protected ItemState getInitialState() {
        // The starting state comes from the membership features, looked up under the
        // "membership_screen_feature" key.
        return mUserMembershipModel.getFeatures().getItemStateOfFeature("membership_screen_feature");
    }

    @Override
    public void fetchData() {
        // Returns immediately. The result arrives later through onFinished, or never if clear runs
        // first.
        model.getData(this);
    }

    /**
     * Aggregates the whole week into weekProgressData. Example: three days with counts 3, 0 and 5
     * and mmol sums 18, 0 and 36 give a total of 8 and 2 active days. The mmol average is 54 / 8 =
     * 6.75, and the mg/dL average is round(54 * 18 / 8) = round(121.5) = 122. The average per day
     * is 8 / 2 = 4.
     */
    private void convertRawDataMeasurementStatsToFormattedMeasurementStats(MembershipWeekProgressData weekProgressData, List<DailyProgressStatsRawData> rawData) {
        // With no data, weekProgressData keeps its defaults, yet onFinished still passes it on to
        // setData.
        if (rawData == null || rawData.size() == 0) {
            return;
        }
        float sumOfAllGlucoseInActualUnits = 0;
        // Only days with at least one measurement count, so empty days don't lower the per-day
        // average.
        int days = 0;
        int totalMeasurementsCount = 0;
        boolean mgdl = userMetaDataHolder.isMeasurementUnitsMgdl();
        for (DailyProgressStatsRawData dailyStatsPerDay : rawData) {
            sumOfAllGlucoseInActualUnits += dailyStatsPerDay.getSumOfAllGlucoseMeasurementsForDayInMmol();
            int measurementsForDayCount = dailyStatsPerDay.getTotalMeasurementsForDayCount();
            if (measurementsForDayCount > 0) {
                totalMeasurementsCount += measurementsForDayCount;
                days++;
            }
        }
        // This guard also keeps the divisions below away from a zero divisor, since days is
        // non-zero whenever the total is.
        if (totalMeasurementsCount == 0) {
            return;
        }

        // Sums are stored in mmol/L; 18 converts to mg/dL
        if (mgdl) {
            weekProgressData.setAverageGlucoseValue(
                    String.valueOf(Math.round(
                            sumOfAllGlucoseInActualUnits * 18.0F / totalMeasurementsCount)));

        } else {
            weekProgressData.setAverageGlucoseValue(
                    formatValue((sumOfAllGlucoseInActualUnits) / totalMeasurementsCount));
        }
        // Example: 10 measurements over 3 active days gives 3.33…, which is rounded to one decimal
        // and formatted.
        weekProgressData.setAverageMeasurementsPerDayCount(String.valueOf(formatValue((float) totalMeasurementsCount / days)));
        weekProgressData.setTotalMeasurementsCount(String.valueOf(totalMeasurementsCount));
    }

    /**
     * Builds the item for one day: a short weekday label plus at most a middle holder, or a bottom
     * and top holder.
     */
    private MembershipDayProgressItemModel convertRawModelDataToMembershipDayProgressItemModel(DailyProgressStatsRawData rawData) {
        DayOfWeek rawDayOfWeek = rawData.getDayOfWeek();
        // Sets the current date to the given weekday of this week only to obtain a date whose
        // "EEE" pattern prints the short weekday name in the app's locale.
        DateTime without = new DateTime().withDayOfWeek(rawDayOfWeek.getDayOfWeek());
        DateTimeFormatter print = DateTimeFormat.forPattern("EEE").withLocale(TimeUtils.getLocal());
        MembershipDayProgressItemModel model = new MembershipDayProgressItemModel(print.print(without));
        DarioEventGlucoseMeasurement lowMeasurement = rawData.getLowMeasurement();
        DarioEventGlucoseMeasurement highMeasurement = rawData.getHighMeasurement();
        // Days without a low or high reading, or whose readings carry no value, get a label-only
        // item.
        if (lowMeasurement == null || highMeasurement == null) {
            return model;
        }
        Float lowGlucoseValue = lowMeasurement.getGlucoseValue();
        Float highGlucoseValue = highMeasurement.getGlucoseValue();
        if (lowGlucoseValue == null || highGlucoseValue == null) {
            return model;
        }

        String units = getUnitsFormat();
        // When both extremes are in range, only the high reading is shown, as the middle holder.
        if (lowMeasurement.getStatus() == GlucoseUtils.Status.IN_RANGE && highMeasurement.getStatus() == GlucoseUtils.Status.IN_RANGE) {
            MeasurementDataHolder holder = new MeasurementDataHolder();
            String value = formatGlucoseValuePerUserData(highGlucoseValue, userMetaDataHolder);
            holder.setStatus(GlucoseUtils.Status.IN_RANGE);
            holder.setValue(value);
            holder.setReference(highMeasurement.getMealReference());
            holder.setTime(highMeasurement.getCheckedTransactionDts());
            holder.setUnits(units);
            model.setMiddleValueHolder(holder);
        } else {
            // Otherwise the extremes are shown separately and only when out of range. A BELOW or
            // LOW low fills the bottom holder, and an ABOVE or HIGH high fills the top holder, so
            // either, both or neither may be set.
            if (lowMeasurement.getStatus() == GlucoseUtils.Status.BELOW || lowMeasurement.getStatus() == GlucoseUtils.Status.LOW) {
                String value = formatGlucoseValuePerUserData(lowGlucoseValue, userMetaDataHolder);
                MeasurementDataHolder holder = new MeasurementDataHolder();
                holder.setStatus(lowMeasurement.getStatus());
                holder.setValue(value);
                holder.setReference(lowMeasurement.getMealReference());
                holder.setTime(lowMeasurement.getCheckedTransactionDts());
                holder.setUnits(units);
                model.setBottomValueHolder(holder);
            }
            if (highMeasurement.getStatus() == GlucoseUtils.Status.ABOVE || highMeasurement.getStatus() == GlucoseUtils.Status.HIGH) {
                String value = formatGlucoseValuePerUserData(highGlucoseValue, userMetaDataHolder);
                MeasurementDataHolder holder = new MeasurementDataHolder();
                holder.setStatus(highMeasurement.getStatus());
                holder.setValue(value);
                holder.setReference(highMeasurement.getMealReference());
                holder.setTime(highMeasurement.getCheckedTransactionDts());
                holder.setUnits(units);
                model.setTopValueHolder(holder);
            }
        }
        return model;
    }

    /**
     * Uses the same factor of 18 as the weekly average. Example: 7.0 mmol/L gives "126" in mg/dL,
     * and 5.55 gives round(99.9) = "100". In mmol/L, formatValue is used instead.
     */
    private String formatGlucoseValuePerUserData(Float value, UserMetaDataHolder userMetaDataHolder) {
        return userMetaDataHolder.isMeasurementUnitsMgdl()
                ? String.valueOf(Math.round((value) * 18.0F))
                : formatValue(value);
    }

    /**
     * Rounds to one decimal, then prints at most one fractional digit, so 5.0 prints "5" and 6.2
     * prints "6.2". The decimal separator follows the default locale of DecimalFormat.
     */
    private String formatValue(float value) {
        DecimalFormat numberFormat = new DecimalFormat("##.#");
        return numberFormat.format(MathUtils.round(value, 1));
    }

    @Override
    public void clear() {
        // Cancels a running query and drops the callback, so a late result does not reach this
        // control.
        model.clear();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFinished(List<DailyProgressStatsRawData> rawMeasurementStats) {
        MembershipWeekProgressData weekProgressData = new MembershipWeekProgressData();
        convertRawDataMeasurementStatsToFormattedMeasurementStats(weekProgressData, rawMeasurementStats);

        ArrayList<MembershipDayProgressItemModel> formattedMeasurementItems = new ArrayList<>();
        // Every raw day becomes an item, including days without measurements, which keep only
        // their label. The list order, oldest day first, is kept.
        for (DailyProgressStatsRawData rawDayData : rawMeasurementStats) {
            MembershipDayProgressItemModel dayProgressItemModel =
                    convertRawModelDataToMembershipDayProgressItemModel(rawDayData);
            formattedMeasurementItems.add(dayProgressItemModel);
        }

        weekProgressData.setDayModels(formattedMeasurementItems);
        setData(weekProgressData);
    }

    @Override
    public void onError(String errorMessage) {

    }
}
