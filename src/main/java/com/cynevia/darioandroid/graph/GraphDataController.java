/*
 * Builds the weekly data a graph shows. readData runs a background task that walks backwards week
 * by week (Monday to Sunday), asks the subclass for one value per week, computes the line
 * endpoints and hands the result to the listener on the main thread. Subclasses supply the
 * per-period value, the axis range and a database observer. A database change goes through
 * handleNotifyEvent to a delayed handler that calls readData again, and mReadTask keeps a single
 * read in flight until it finishes or clear cancels it.
 */
package com.cynevia.darioandroid.graph;

import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.graph.model.DataListener;
import com.cynevia.darioandroid.graph.model.GraphData;
import com.cynevia.darioandroid.graph.model.ItemData;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;
import com.cynevia.darioandroid.utils.DelayedUpdateTaskHandler;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class GraphDataController {

    public static final int DEFAULT_INTERVALS_COUNT = 8;

    private SimpleDateFormat mDateFormat;
    private Calendar mCalendar;
    private AsyncTask mReadTask;
    private DataListener mDataListener;
    private DelayedUpdateTaskHandler mDelayedUpdateTaskHandler = new DelayedUpdateTaskHandler() {
        @Override
        protected void onUpdate() {
            readData();
        }
    };
    private DarioNotificationObserver dbEventObserver;

    public GraphDataController() {
        initDateFormat();
        initCalendar();
        dbEventObserver = createDbEventObserver();
    }

    private void initDateFormat() {
        // A stored language code is used as both language and country, so "en" gives en_EN;
        // without one the device default locale applies.
        String lang = Dario.getInstance().getPreferences().getUserLanguage();
        Locale locale;
        if (lang != null) {
            locale = new Locale(lang.toLowerCase(), lang.toUpperCase());
        } else {
            locale = Locale.getDefault();
        }
        mDateFormat = new SimpleDateFormat("yyyy, MMM dd", locale);
    }

    private void initCalendar() {
        mCalendar = Calendar.getInstance();
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    public void readData() {
        // A call made while a read is still running is ignored, not queued, so that read does not
        // see a change arriving mid-read.
        if (mReadTask == null) {
            mReadTask = new AsyncTask<Void, Void, GraphData>() {
                @Override
                protected GraphData doInBackground(Void... params) {
                    onBeforeDataRead();
                    final int intervalsCount = getWeekIntervalsCount();
                    long curTime = System.currentTimeMillis();
                    // The loop subtracts a week before its first interval, so adding one here
                    // makes item 0 the current week; otherwise item 0 is last week.
                    if (isStartFromCurrentWeek()) {
                        final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
                        curTime += ONE_WEEK;
                    }
                    // Items run from newest at index 0 to oldest; with 8 intervals and no current
                    // week, index 7 is eight weeks back.
                    ItemData[] items = new ItemData[intervalsCount];
                    for (int i = 0; i < intervalsCount; i++) {
                        final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
                        curTime -= ONE_WEEK;
                        mCalendar.setTimeInMillis(curTime);
                        // Moves to the Monday of curTime's week; the label shows only the date, so
                        // taking it before applyStartOfDay does not change it.
                        mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.getFirstDayOfWeek());
                        String intervalStartDate = mDateFormat.format(mCalendar.getTime());
                        PeriodUtils.applyStartOfDay(mCalendar);
                        long start = mCalendar.getTimeInMillis();
                        // Seven days minus one millisecond gives the last instant before the next
                        // Monday's start, so consecutive weeks never overlap.
                        mCalendar.add(Calendar.DAY_OF_WEEK, 7);
                        mCalendar.add(Calendar.MILLISECOND, -1);
                        long end = mCalendar.getTimeInMillis();
                        String intervalEndDate = mDateFormat.format(mCalendar.getTime());
                        Float graphValue = calculateGraphValueForPeriod(start, end);
                        String axisTitle = intervalStartDate + "\n" + intervalEndDate;
                        items[i] = new ItemData(graphValue, axisTitle);
                    }
                    GraphData data = new GraphData(items);
                    calculateLinePoints(data);
                    editData(data);
                    return data;
                }

                // For each item with a value, finds the next item with a value and splits the drop
                // between them into 2 × distance steps. With 10 at index 0 and 4 at index 2 the
                // step is 6 / 4 = 1.5: index 0 gets prevY 8.5, index 1 gets nextY 8.5 and prevY
                // 5.5, and index 2 gets nextY 5.5. Each y is stored as (y - min) / (max - min).
                private void calculateLinePoints(GraphData graphData) {
                    ItemData[] itemsData = graphData.getItems();
                    float[] minMaxAxesValues = provideMinMaxAxesValues(itemsData);
                    float minAxisValue = minMaxAxesValues[0];
                    float maxAxisValue = minMaxAxesValues[1];
                    graphData.setMinValue(minAxisValue);
                    graphData.setMaxValue(maxAxisValue);
                    for (int index = 0; index < itemsData.length; index++) {
                        Float value = itemsData[index].getValue();
                        // if value exists for current index
                        if (value != null) {
                            // check value for next indexes
                            Float nextValue = null;
                            int nextValueIndex = index;
                            // Items after the last value get no line points.
                            while (nextValueIndex < itemsData.length - 1 && nextValue == null) {
                                nextValue = itemsData[++nextValueIndex].getValue();
                            }
                            if (nextValue != null) {
                                // calculate start point
                                float segmentHeight = value - nextValue;
                                float unitHeightLetters = segmentHeight / ((nextValueIndex - index) * 2);
                                float curItemY = value - unitHeightLetters;
                                float divider = maxAxisValue - minAxisValue;
                                itemsData[index].setPrevY((curItemY - minAxisValue) / divider);
                                // calculate end point
                                float nextItemY = nextValue + unitHeightLetters;
                                itemsData[nextValueIndex].setNextY((nextItemY - minAxisValue) / divider);
                                for (int i = index + 1; i < nextValueIndex; i++) {
                                    itemsData[i].setNextY((curItemY - minAxisValue) / divider);
                                    curItemY -= 2 * unitHeightLetters;
                                    itemsData[i].setPrevY((curItemY - minAxisValue) / divider);
                                }
                            }
                        }
                    }
                }

                @Override
                protected void onPostExecute(GraphData graphData) {
                    // Cleared on the main thread so the next readData can start a task; the
                    // listener is read here, so one set after readData still gets this result.
                    mReadTask = null;
                    if (mDataListener != null) {
                        mDataListener.onDataReady(graphData);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected abstract float[] provideMinMaxAxesValues(ItemData[] itemsData);

    protected abstract Float calculateGraphValueForPeriod(long fromTime, long toTime);

    protected void editData(GraphData data) {
        // editing data after it's been read and calculated
    }

    protected void onBeforeDataRead() {
    }

    protected int getWeekIntervalsCount() {
        return DEFAULT_INTERVALS_COUNT;
    }

    protected boolean isStartFromCurrentWeek() {
        return false;
    }

    public void clear() {
        if (mReadTask != null) {
            // cancel(false) lets a running doInBackground finish but keeps onPostExecute from
            // delivering its data.
            mReadTask.cancel(false);
            mReadTask = null;
        }
    }

    protected abstract DarioNotificationObserver createDbEventObserver();

    /**
     * Database changes do not read at once; they go to the delayed handler, whose onUpdate calls
     * readData.
     */
    protected void handleNotifyEvent(DarioNotificationDbChange darioNotificationDbChange) {
        if (mDelayedUpdateTaskHandler != null) {
            mDelayedUpdateTaskHandler.update();
        }
    }

    public void setDataListener(DataListener dataListener) {
        mDataListener = dataListener;
    }

    public void registerObservers() {
        Dario.getNotificationManager().registerObserver(dbEventObserver);
    }

    public void clearObservers() {
        // Removal is by owner, not by the dbEventObserver reference that registerObservers added.
        Dario.getNotificationManager().removeAllObserversForOwner(this);
    }

}
