/*
 * Computes raw per-day glucose statistics for the last seven calendar days on a background thread
 * and hands them to a callback. getData stores the callback weakly and starts the task on the
 * shared thread pool. doInBackground fetches the range's measurements grouped by weekday and, for
 * each day from six days ago through today, picks the lowest and highest readings and sums and
 * counts the values. onPostExecute delivers the list on the main thread. clear cancels a running
 * task and drops the callback.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.model;

import android.os.AsyncTask;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.fragments.membership.model.IMembershipModel;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * AsyncTask allows one execution per instance, so an instance of this model serves a single
 * getData call.
 */
public class MembershipWeekProgressModel extends AsyncTask<Void, Void, List<DailyProgressStatsRawData>> implements IMembershipModel<List<DailyProgressStatsRawData>> {
    private final DBAdapter db;
    private WeakReference<Callback<List<DailyProgressStatsRawData>>> callbackWeakRef;

    public MembershipWeekProgressModel(DBAdapter db) {
        this.db = db;
    }

    @Override
    public void getData(Callback<List<DailyProgressStatsRawData>> callback) {
        if (callback == null) {
            return;
        }
        // The weak reference lets the caller be collected while the query runs. In that case
        // onPostExecute finds null and delivers nothing.
        this.callbackWeakRef = new WeakReference<>(callback);
        start();

    }

    // True when both have the same value and the first one was taken later
    private boolean compareMeasurements(DarioEventGlucoseMeasurement measurement, DarioEventGlucoseMeasurement other) {
        if (Math.abs(measurement.getGlucoseValue() - other.getGlucoseValue()) < 0.01F && measurement.getCheckedTransactionDts() > other.getCheckedTransactionDts()) {
            return true;
        }
        return false;
    }

    @Override
    protected List<DailyProgressStatsRawData> doInBackground(Void... voids) {
        List<DailyProgressStatsRawData> dailyMeasurementsStats = new LinkedList<>();
        DateTime now = DateTime.now();
        // Start is midnight six days ago. Example: at 15:00 on a Wednesday, the start is the
        // previous Thursday at 00:00, so the range covers Thursday through today.
        DateTime withTimeAtStartOfDay = now.minusDays(6).withHourOfDay(12).withTimeAtStartOfDay();

        long startTimestamp = withTimeAtStartOfDay.getMillis();
        long endTimestamp = now.getMillis();
        // Keyed by weekday. Because the range spans seven days, each weekday stands for exactly
        // one date.
        Map<DayOfWeek, LinkedList<DarioEventGlucoseMeasurement>> measurementsForTimeRangeOrdered = db.getMeasurementEventsBetweenDatesOrderedByDateAndValue(startTimestamp, endTimestamp);

        // Steps one day at a time while the day start is not after now, giving one record per day
        // from the start day through today, oldest first.
        while (withTimeAtStartOfDay.isBefore(now) || withTimeAtStartOfDay.isEqual(now)) {
            DailyProgressStatsRawData dailyStatsResult = new DailyProgressStatsRawData(DayOfWeek.of(withTimeAtStartOfDay.getDayOfWeek()));
            LinkedList<DarioEventGlucoseMeasurement> tmp = measurementsForTimeRangeOrdered.get(DayOfWeek.of(withTimeAtStartOfDay.getDayOfWeek()));
            if (tmp != null) {
                // The first element is taken as the lowest and the last as the highest, which
                // relies on the query returning each day's list sorted by value.
                DarioEventGlucoseMeasurement minMeasurement = tmp.getFirst();
                DarioEventGlucoseMeasurement maxMeasurement = tmp.getLast();
                if (maxMeasurement != null && maxMeasurement.getGlucoseValue() != null) {
                    // Breaks ties toward the later reading. Example: if the lowest 5.4 was taken
                    // at 08:00 and another 5.4 at 20:00, the 20:00 reading becomes the low.
                    for (DarioEventGlucoseMeasurement m : tmp) {
                        if (m == null || m.getGlucoseValue() == null) {
                            continue;
                        }
                        if (compareMeasurements(m,minMeasurement)){
                            minMeasurement = m;
                        }
                        if (compareMeasurements(m,maxMeasurement)) {
                            maxMeasurement = m;
                        }
                    }
                }

                dailyStatsResult.setLowMeasurement(minMeasurement);
                dailyStatsResult.setHighMeasurement(maxMeasurement);
                // The count is the list size, which is also what the control uses to tell days
                // with readings from empty ones.
                dailyStatsResult.setTotalMeasurementsForDayCount(tmp.size());
                // Values are added as stored. The control treats this sum as mmol/L.
                float sumInMmol = 0f;
                for (DarioEventGlucoseMeasurement m : tmp) {
                    if (m != null && m.getGlucoseValue() != null) {
                        sumInMmol += m.getGlucoseValue();
                    }
                }
                dailyStatsResult.setSumOfAllGlucoseMeasurementsForDayInMmol(sumInMmol);
            }
            // Days absent from the map are still added, with null extremes and zero totals, so the
            // control always gets a full week.
            dailyMeasurementsStats.add(dailyStatsResult);
            withTimeAtStartOfDay = withTimeAtStartOfDay.plusDays(1);
        }
        return dailyMeasurementsStats;
    }

    @Override
    protected void onPostExecute(List<DailyProgressStatsRawData> rawDailyAndWeeklyProgressStats) {
        super.onPostExecute(rawDailyAndWeeklyProgressStats);
        // No callback is left if the caller was collected or clear already ran.
        if (callbackWeakRef.get() == null) {
            return;
        }
        callbackWeakRef.get().onFinished(rawDailyAndWeeklyProgressStats);
        // Cleared after delivery so this task holds no reference to the caller.
        callbackWeakRef.clear();
    }

    public AsyncTask<Void, Void, List<DailyProgressStatsRawData>> start() {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        return this.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }


    @Override
    public void clear() {
        // A cancelled AsyncTask does not call onPostExecute. Clearing the reference below also
        // covers a task that has already finished its background work.
        if (getStatus() == Status.RUNNING) {
            cancel(true);
        }

        if (callbackWeakRef != null) {
            callbackWeakRef.clear();
        }
    }
}
