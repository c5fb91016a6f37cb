/*
 * Builds the weight log graph model. The model has a weekly time axis covering about three months
 * up to the end of the current week, one weight point per day from the database, a value range
 * padded to fit the axis labels, and an optional goal line. updateGraph sends reload requests
 * through a DelayedUpdateTaskHandler, whose onUpdate calls the base class's readData.
 * retrieveGraphData must run its steps in order: points first, then the min/max range that depends
 * on them, then the time labels. updateParams rebuilds the screen-dependent parameters after a
 * size change, and updateGraphView adds the unit label found during the last load.
 */
package com.cynevia.darioandroid.fragments.weightLog;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.alex.mirash.graph.control.GraphBaseController;
import com.alex.mirash.graph.control.GraphParamsProvider;
import com.alex.mirash.graph.model.GraphModel;
import com.alex.mirash.graph.model.TimeModel;
import com.alex.mirash.graph.model.ValueModel;
import com.alex.mirash.graph.view.GraphView;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.utils.DelayedUpdateTaskHandler;
import com.cynevia.darioandroid.utils.PeriodUtils;
import com.cynevia.darioandroid.utils.UnitUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Controller, which is responsible for the calculations of WeightLogFragment
 */
public class WeightGraphController extends GraphBaseController {

    private static final String TAG = "WEIGHT_LOG";
    private DelayedUpdateTaskHandler delayedUpdateTaskHandler = new DelayedUpdateTaskHandler() {
        @Override
        protected void onUpdate() {
            readData();
        }
    };
    private TextView unitView;
    /**
     * Filled in on each database read; until then, updateGraphView leaves the unit view unchanged.
     */
    private volatile String unitText;

    public WeightGraphController(GraphView graphView, TextView unitView) {
        super(graphView);
        this.unitView = unitView;
    }

    @Override
    protected GraphParamsProvider provideParams(Resources res) {
        return new WeightGraphParamsProvider(res);
    }

    /**
     * control how often you want to update the graph/executing {@link #readData()}
     */
    @Override
    public void updateGraph() {
        delayedUpdateTaskHandler.update();
    }

    @Override
    protected GraphModel retrieveGraphData() {

        Calendar calendar = Calendar.getInstance();
        // Set before the week adjustments below, which work on this calendar.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        // get calendar for end week day
        PeriodUtils.applyEndOfWeek(calendar);
        long endTime = calendar.getTimeInMillis();

        // get calendar for start week day
        calendar.add(Calendar.MONTH, -3);
        // The three months are subtracted from the end-of-week time, and the result is then moved
        // by applyStartOfWeek, so the interval starts where calculateTimeLabels begins cutting
        // 7-day labels.
        PeriodUtils.applyStartOfWeek(calendar);
        long startTime = calendar.getTimeInMillis();

        GraphModel graphModel = new GraphModel();
        graphModel.setTimeInterval(startTime, endTime);

        // Order matters: applyMinMaxValues reads the values and goal set here, and the labels use
        // the interval set above.
        readDataFromDb(graphModel);

        applyMinMaxValues(graphModel);

        calculateTimeLabels(graphModel);

        return graphModel;
    }

    private void readDataFromDb(GraphModel graphModel) {
        DarioEventType[] eventTypes = {DarioEventType.WEIGHT_MEASUREMENT};
        DBAdapter dbAdapter = DBAdapter.getInstanceForStatistics(Dario.getInstance());
        // The setting read under this key chooses between kilograms and pounds. Both the goal and
        // every point are converted with convertKgToLb when it is not kilograms, so the graph uses
        // one unit throughout.
        DarioEventStaticDataChange usinSi = dbAdapter.getStaticData("sunt");
        boolean isKg = UnitUtils.isSystemUnitCi(usinSi);
        unitText = UnitUtils.getWeightUnitsLabel(isKg);

        DarioEventStaticDataChange userGoalWeight = dbAdapter.getStaticData("fwtg");

        // The goal is used only if it is a positive Number. Otherwise the model gets no goal, and
        // applyMinMaxValues starts from the data alone.
        if (userGoalWeight != null && userGoalWeight.getValue() instanceof Number) {
            float goalValue = ((Number) userGoalWeight.getValue()).floatValue();
            if (goalValue > 0) {
                if (!isKg) {
                    goalValue = UnitUtils.convertKgToLb(goalValue);
                }
                graphModel.setGoalValue(goalValue);
            }
        }

        // Rows are limited to the model's start and finish time; null is passed as the third
        // argument.
        Cursor cursorByType = dbAdapter.getCursorByType(dbAdapter.getDBO(), eventTypes, null, graphModel.getStartTime(), graphModel.getFinishTime());

        int index_joined = cursorByType.getColumnIndex("joined_dts");
        int index_val = cursorByType.getColumnIndex("weightValue");

        Calendar calPrevious = null;
        Calendar calCurrent = Calendar.getInstance();
        DateFormat logDateFormat = new SimpleDateFormat("dd.MM [hh:mm]", Locale.US);

        while (cursorByType.moveToNext()) {
            long eventTime = cursorByType.getLong(index_joined);
            calCurrent.setTimeInMillis(eventTime);

            // Compares with the previous row only, so when rows arrive in time order each calendar
            // day yields just its first reading.
            boolean sameDay = calPrevious != null && PeriodUtils.isSameDay(calPrevious, calCurrent);
            Log.d(TAG, "sameDay?=" + sameDay + " : " + (calPrevious == null ? "null" : logDateFormat.format(calPrevious.getTime())) + " ~~~ " + logDateFormat.format(calCurrent.getTime()));

            if (!sameDay) {
                float value = cursorByType.getFloat(index_val);

                if (!isKg) {
                    value = UnitUtils.convertKgToLb(value);
                }

                // Every kept point is moved by applyDayNoon to the same time of its day, whatever
                // the time of the reading.
                PeriodUtils.applyDayNoon(calCurrent);

                graphModel.addValue(new ValueModel(calCurrent.getTimeInMillis(), value));
                Log.d(TAG, "addValue " + value);
            }
            // calPrevious is updated for skipped rows too, so the comparison is always with the
            // row just before.
            if (calPrevious == null) calPrevious = Calendar.getInstance();
            calPrevious.setTimeInMillis(eventTime);
        }

        cursorByType.close();
        dbAdapter.closeDBO();
    }

    private void applyMinMaxValues(GraphModel graphModel) {
        float min = Float.MAX_VALUE;
        // max starts at 0 and min at Float.MAX_VALUE so that any value replaces them. A goal
        // value, when present, seeds both, so the goal line stays inside the range.
        float max = 0;

        Float startValue = graphModel.getGoalValue();
        if (startValue != null) {
            min = startValue;
            max = startValue;
        }

        for (ValueModel model : graphModel.getValues()) {
            float value = model.getValue();
            if (value > max) {
                max = value;
            }
            if (value < min) {
                min = value;
            }
        }

        // min still at MAX_VALUE means neither a goal nor any point was found.
        if (min == Float.MAX_VALUE) {
            // no measures, set default values
            graphModel.setValuesInterval(0, params.getValueAxisLabelsCount() - 1);
            return;
        }

        // Six units of margin are added on each side, then rounded outward to whole numbers.
        int flooredMin = (int) Math.floor(min - 6);
        int ceiledMax = (int) Math.ceil(max + 6);

        int countStep = params.getValueAxisLabelsCount() - 1;
        int range = ceiledMax - flooredMin;
        // extend the interval so that it splits evenly into label steps
        int delta = countStep - (range > countStep ? range % countStep : range);
        if (delta > 0) {
            // An odd delta puts the extra unit on the max side. For example, delta 5 gives 2 below
            // and 3 above.
            int addedValue = delta / 2;
            min = flooredMin - addedValue;
            max = ceiledMax + delta - addedValue;
        }

        graphModel.setValuesInterval(min, max);
    }

    /**
     * calculate time labels for graph depends on params and start/finish time
     */
    private void calculateTimeLabels(GraphModel model) {
        long startTime = model.getStartTime();
        long finishTime = model.getFinishTime();

        Calendar calStart = Calendar.getInstance();
        // Each pass adds one label and moves forward by exactly 7 days of milliseconds. The loop
        // ends once a label's start passes finishTime.
        while (startTime <= finishTime) {
            calStart.setTimeInMillis(startTime);

            String formatTimeFrom = dateFormat.format(calStart.getTime());

            // The end text is the start plus 7 calendar days minus 1 ms, so it shows the week's
            // last day, not the next week's first day.
            calStart.add(Calendar.DAY_OF_YEAR, 7);
            calStart.add(Calendar.MILLISECOND, -1);
            String formatTimeTo = dateFormat.format(calStart.getTime());

            long endTime = startTime + TimeUnit.DAYS.toMillis(7);
            model.addTimeLabel(new TimeModel(startTime, endTime, formatTimeFrom + "\n" + formatTimeTo));
            startTime = endTime;
        }
    }

    /**
     * recreate graph params and set to view
     */
    public void updateParams() {
        // A new provider reads from the current resources, so its dimensions follow the new
        // configuration.
        final WeightLogParams weightParams = new WeightLogParams(provideParams(graphView.getResources()));
        // One-shot: on the first setHeight the listener removes itself and then redraws, so later
        // height changes don't trigger more redraws from here.
        weightParams.setHeightUpdateListener(new Runnable() {
            @Override
            public void run() {
                weightParams.setHeightUpdateListener(null);
                updateGraphView();
            }
        });
        params = weightParams;
        graphView.setParams(params);

        // Recomputes layout data on the existing model with the new params, instead of reloading
        // from the database through updateGraph.
        graphModel.clearScreenDependentData();

        calculateGraphAttributes(graphModel);
    }

    /**
     * also shows the weight unit label
     */
    @Override
    public void updateGraphView() {
        super.updateGraphView();
        // The unit is wrapped in parentheses. An empty or null unit leaves the view's previous
        // text.
        if (!TextUtils.isEmpty(unitText)) {
            unitView.setText("(" + unitText + ")");
        }
    }

}
