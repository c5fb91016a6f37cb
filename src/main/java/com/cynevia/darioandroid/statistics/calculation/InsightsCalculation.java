/*
 * Builds weekly hypoglycemia insights from stored glucose measurements and counts recent hypo
 * readings. getHypoInsights walks the measurement events up to the end of last week and groups
 * glucose readings by Monday-based calendar week. For each week it records the hypo count and each
 * hypo reading's seconds-of-day. measureblock4h then looks for a four-hour window holding at least
 * half of a week's readings, and addToResult_hotFix keeps one result per week. Static helpers
 * judge a single reading against the alert levels in its JSON metadata, and Calendar helpers
 * compute week bounds.
 */
package com.cynevia.darioandroid.statistics.calculation;

import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.fragments.insight.HypoData;
import com.cynevia.darioandroid.fragments.logbook.tools.TimeLineDtsHelper;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import com.cynevia.darioandroid.resource.DarioResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

public class InsightsCalculation {

    private static InsightsCalculation insightCalculation;
    private final DarioResources mRes = Dario.getInstance().getDarioResources();

    public static InsightsCalculation getInstance() {
        if (insightCalculation == null) insightCalculation = new InsightsCalculation();
        return insightCalculation;
    }

    /**
     * Per-week accumulator copied field by field into a HypoData at the end; the block fields keep
     * their defaults unless a qualifying four-hour window is found.
     */
    public class InsightResult {
        Date weekBegin;
        Date weekEnd;
        int hypoEvents;
        boolean initialized;
        float percentEvents;
        boolean block4houroccurs = false;
        int block4htimestart_hours;
        int block4htimestart_minutes;
        int block4htimeend_hours;
        int block4htimeend_minutes;
    }

    /**
     * A run of sorted seconds-of-day values that all fall within 14400 s of its first value; count
     * is how many readings it holds.
     */
    public class Hour4Block implements Comparable<Hour4Block> {
        int count;
        int beginTimeSeconds;
        int endTimeSeconds;

        @Override
        public int compareTo(Hour4Block other) {
            // Ascending by count, so after sorting the largest block comes last.
            return count - other.count;
        }
    }

    /**
     * Keeps at most one result per week: a result with the same begin and end already in the list
     * is replaced only when the new one has strictly more hypo events, otherwise the new one is
     * dropped.
     */
    private void addToResult_hotFix(List<InsightResult> ret, InsightResult newResult, int code) {
        for (int j = 0; j < ret.size(); j++) {
            InsightResult r = ret.get(j);
            if (r.weekBegin.equals(newResult.weekBegin) && r.weekEnd.equals(newResult.weekEnd)) {
                if (newResult.hypoEvents > r.hypoEvents) ret.set(j, newResult);
                return;
            }
        }
        ret.add(newResult);
    }

    public ArrayList<HypoData> getHypoInsights() {

        DBAdapter dbAdapter = DBAdapter.getInstance(Dario.getInstance());
        // Returns null, not an empty list, when no database adapter is available.
        if (dbAdapter == null) return null;

        ArrayList<DarioEventBase> events = DBAdapter.getInstance(Dario.getInstance()).getMeasurementEventsForNoLimit();
        Calendar today = Calendar.getInstance();
        // Events after this cutoff, the last millisecond before this week's Monday, are ignored,
        // so the current unfinished week is never reported.
        Calendar startBeforeWeek = getEndOfLastWeek();

        long lastWeekLimit = startBeforeWeek.getTimeInMillis();

        InsightResult result = new InsightResult();
        ArrayList<InsightResult> ret = new ArrayList<>();
        ArrayList<Integer> arrSecondsTimes = new ArrayList<>();
        ArrayList<HypoData> data = new ArrayList<>();

        today.setFirstDayOfWeek(Calendar.MONDAY);
        startBeforeWeek.setFirstDayOfWeek(Calendar.MONDAY);

        boolean inaweek = true;
        Calendar prev = null;

        for (DarioEventBase event : events) {

            Long time = TimeLineDtsHelper.getDts(event);
            if (!(time > lastWeekLimit)) {
                if (event instanceof DarioEventGlucoseMeasurement) {

                    DarioEventGlucoseMeasurement glEvent = (DarioEventGlucoseMeasurement) event;

                    if (result.weekBegin != null) result.initialized = true;

                    Calendar eventTime = Calendar.getInstance();
                    eventTime.setTimeInMillis(time);
                    today.setTimeInMillis(time);

                    // A change in WEEK_OF_YEAR closes the current week: it is merged into ret, its
                    // block is measured, and a fresh result and time list start. Because this runs
                    // for any glucose reading, a week with readings but no hypo events is still
                    // added with a count of zero.
                    if (prev == null || today.get(Calendar.WEEK_OF_YEAR) != prev.get(Calendar.WEEK_OF_YEAR)) {
                        if (prev != null) {
                            // Merging before measuring still works because ret holds the same
                            // object that measureblock4h then fills in.
                            addToResult_hotFix(ret, result, 0);
                            measureblock4h(ret, arrSecondsTimes, result);
                        }
                        result = new InsightResult();
                        result.weekBegin = getBeginOfWeek(today).getTime();
                        result.weekEnd = getEndOfWeek(today).getTime();
                        result.hypoEvents = 0;
                        result.initialized = true;

                        arrSecondsTimes = new ArrayList<>();
                        prev = (Calendar) today.clone();
                    }

                    if (checkIsHypoInEvent(glEvent)) {

                        if (inaweek) inaweek = false; // beginning of seq

                        // first
                        if (prev == null) {
                            prev = (Calendar) today.clone();
                            result = new InsightResult();
                            result.weekBegin = getBeginOfWeek(prev).getTime();
                            result.weekEnd = getEndOfWeek(prev).getTime();
                            result.hypoEvents = 0;
                            result.initialized = true;
                            arrSecondsTimes = new ArrayList<>();
                        }

                        // After the block above, prev and today always share a WEEK_OF_YEAR value
                        // here, so a gap over 604800000 ms (7 days) means the same week number in
                        // another year.
                        if (prev.getTimeInMillis() - today.getTimeInMillis() > 604800000L) {
                            measureblock4h(ret, arrSecondsTimes, result);
                            addToResult_hotFix(ret, result, 1);
                            result = new InsightResult();

                            result.weekBegin = getBeginOfWeek(today).getTime();
                            result.weekEnd = getEndOfWeek(today).getTime();
                            result.hypoEvents = 0;
                            result.initialized = false;
                            arrSecondsTimes = new ArrayList<>();
                        } else if (today.get(Calendar.WEEK_OF_YEAR) != prev.get(Calendar.WEEK_OF_YEAR)) { // different week
                            measureblock4h(ret, arrSecondsTimes, result);
                            addToResult_hotFix(ret, result, 2);
                            result = new InsightResult();
                            result.weekBegin = getBeginOfWeek(today).getTime();
                            result.weekEnd = getEndOfWeek(today).getTime();
                            result.hypoEvents = 0;
                            result.initialized = false;
                            arrSecondsTimes = new ArrayList<>();
                        }

                        // Counts this hypo reading and records its time of day for measureblock4h.
                        result.hypoEvents++;

                        prev = (Calendar) today.clone();
                        arrSecondsTimes.add(getSecondsFromDateStart(today));
                    }
                }
            }
        }

        // The last open week is added only when initialized, and without the duplicate check used
        // for earlier weeks; with no glucose events, nothing is added and the list is empty.
        measureblock4h(ret, arrSecondsTimes, result);

        if (result.initialized) ret.add(result);

        for (InsightResult i : ret) {
            data.add(new HypoData(i.hypoEvents, i.weekBegin, i.weekEnd, i.block4houroccurs, i.block4htimestart_hours,
                    i.block4htimestart_minutes,
                    i.block4htimeend_hours,
                    i.block4htimeend_minutes,
                    i.percentEvents
            ));
        }

        return data;
    }

    private void measureblock4h(ArrayList<InsightResult> arr, ArrayList<Integer> seconds, InsightResult result) {
        // A block must hold more than one reading, so fewer than two readings can never produce
        // one.
        if (seconds.size() < 2 ) {
            result.block4houroccurs = false;
            return;
        }
        ArrayList<Hour4Block> blocks = new ArrayList<>();
        Hour4Block currentBlock = null;
        Collections.sort(seconds);

        for (Integer sec : seconds) {
            if (currentBlock == null) {
                currentBlock = new Hour4Block();
                currentBlock.beginTimeSeconds = sec;
            }
            // The window is measured from the block's first reading, not from the previous one.
            // Example: 28800, 32400, 41400, 72000 give a block 28800 to 41400 with count 3 and a
            // block at 72000 with count 1.
            if (sec - currentBlock.beginTimeSeconds > 14400) {
                if (currentBlock != null)
                    blocks.add(currentBlock);

                currentBlock = new Hour4Block();
                currentBlock.beginTimeSeconds = sec;
            }

            currentBlock.count++;
            currentBlock.endTimeSeconds = sec;
        }
        if (currentBlock != null) blocks.add(currentBlock);

        Collections.sort(blocks);

        for (Hour4Block b : blocks) {
            // A block qualifies with at least half the readings (integer division) and more than
            // one; blocks are visited in ascending count, so the largest qualifying one is written
            // last. In the example, 4/2 = 2, so the count-3 block gives 08:00 to 11:30 and
            // percentEvents 75.
            if (b.count >= seconds.size() / 2 && b.count > 1) {
                int beginTime = b.beginTimeSeconds;
                int startHour = beginTime / 60 / 60;
                int startMinute = (beginTime - startHour * 60 * 60) / 60;

                int endTime = b.endTimeSeconds;
                int endHour = endTime / 60 / 60;
                // Minutes are the remainder after whole hours: 41400 s gives 11 h 30 min.
                int endMinute = (endTime - endHour * 60 * 60) / 60;

                result.block4houroccurs = true;
                result.block4htimestart_hours = startHour;
                result.block4htimestart_minutes = startMinute;
                result.block4htimeend_hours = endHour;
                result.block4htimeend_minutes = endMinute;
                result.percentEvents = (float) b.count / (float) seconds.size() * 100;
            }
        }
    }

    private Integer getSecondsFromDateStart(Calendar eventTime) {
        // Seconds since local midnight, 0 to 86399; dropping the date lets readings from different
        // days be compared by time of day.
        return eventTime.get(Calendar.HOUR_OF_DAY)*60*60 + eventTime.get(Calendar.MINUTE)*60 + eventTime.get(Calendar.SECOND);
    }

    /**
     * Returns the number of hypo events in the last seven days before now.
     */
    public static int getHypoEventsCountForLastWeek(DBAdapter db, long now) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // The window runs from seven days before now up to now minus 1 ms; the database query
        // applies the lower bound and the check below the upper one.
        long lastWeekLimit = now - 604800000L;
        long endLimit = now - 1; // start/end includes

        Calendar startBeforeWeek = Calendar.getInstance();
        Calendar endBeforeWeek = Calendar.getInstance();

        startBeforeWeek.setTimeInMillis(lastWeekLimit);
        endBeforeWeek.setTimeInMillis(endLimit);

        ArrayList<DarioEventBase> events = db.getMeasurementEventsByTime(lastWeekLimit);
        int count = 0;
        for (DarioEventBase event : events) {
            // Null entries are skipped; every other event is cast to a glucose measurement.
            if (event == null) continue;
            Calendar eventTime = Calendar.getInstance();
            Long time = TimeLineDtsHelper.getDts(event);
            eventTime.setTimeInMillis(time);

            if (!(time > endLimit)) {
                DarioEventGlucoseMeasurement glEvent = (DarioEventGlucoseMeasurement) event;
                if (checkIsHypoInEvent(glEvent))
                    count++;
            }
        }
        return count;
    }

    /**
     * A reading is hypo only when its value is strictly below the hypo alert level stored in its
     * own metadata; missing metadata, data, extra, ranges, value or level all give false.
     */
    public static boolean checkIsHypoInEvent(DarioEventGlucoseMeasurement glEvent) {
        MetadataDarioEvent<MetadataExtraGlucoseMeasurement> event;
        try {
            event = MetadataDarioEvent.fromJson(
                    glEvent.getMetadata(), new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>() {
                    });
        }catch(IncompatibleClassChangeError e) {
            // A parse raising IncompatibleClassChangeError is saved through ExceptionHandler with
            // the raw metadata and treated as not hypo.
            ExceptionHandler.saveException(new RuntimeException("HANDLED_EXCEPTION: DarioEventGlucoseMeasurement JSONObject : " + glEvent.getMetadata() ,e), null,null);
            return false;
        }
        if (event == null) return false;

        if ( event.getData() != null && event.getData().getExtra() != null) {

            MetadataRanges ranges = event.getData().getExtra().getMetadataRanges();
            if ( ranges != null && glEvent.getGlucoseValue() != null && ranges.getHypoAlertLevel() != null
                    && glEvent != null
                    && (glEvent.getGlucoseValue().floatValue() < ranges.getHypoAlertLevel())) {
                return true;
            }
        } else return false;
        return false;
    }

    /**
     * A reading is hyper when its value is strictly above the hyper alert level; a level of zero
     * or less counts as unset.
     */
    public static boolean checkIsHyperInEvent(DarioEventGlucoseMeasurement glEvent) {
        MetadataDarioEvent<MetadataExtraGlucoseMeasurement> event = MetadataDarioEvent.fromJson(
                glEvent.getMetadata(), new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>() {
                });
        if (event == null) return false;

        MetadataExtraGlucoseMeasurement mg = event.getData().getExtra();
        if ( mg == null) return false;

        MetadataRanges ranges = mg.getMetadataRanges();
        if ( ranges != null && ranges.getHyperAlertLevel() > 0.0f
                && (glEvent.getGlucoseValue().floatValue()) > ranges.getHyperAlertLevel()) {
            return true;
        }

        return false;
    }

    /**
     * Returns Sunday 23:59:59.999 before the most recent Monday, today included. Example: on a
     * Wednesday it walks back two days to Monday 00:00 and subtracts 1 ms.
     */
    private Calendar getEndOfLastWeek() {
        Calendar today = Calendar.getInstance();

        // week start monday

        today.setFirstDayOfWeek(Calendar.MONDAY);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MILLISECOND);

        while (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) { // get latest monday
            // Runs at most six times; in lenient mode, day 0 of the year rolls back to the
            // previous year's last day.
            today.set(today.DAY_OF_YEAR, today.get(today.DAY_OF_YEAR)-1);
        }
        today.add(Calendar.MILLISECOND, -1);

        return today;
    }

    /**
     * Monday 00:00 of the week plus seven days, minus one second, gives Sunday 23:59:59.
     */
    private Calendar getEndOfWeek(Calendar someday) {

        // week start monday

        Calendar res = (Calendar) someday.clone();
        res.setFirstDayOfWeek(Calendar.MONDAY);
        res.set(Calendar.HOUR_OF_DAY, 0);
        res.clear(Calendar.MINUTE);
        res.clear(Calendar.SECOND);
        res.clear(Calendar.MILLISECOND);
        res.set(Calendar.DAY_OF_WEEK, res.getFirstDayOfWeek());
        res.add(Calendar.SECOND, 7*24*60*60);
        res.set(Calendar.HOUR_OF_DAY, 0);
        res.clear(Calendar.MINUTE);
        res.clear(Calendar.SECOND);
        res.clear(Calendar.MILLISECOND);
        res.add(Calendar.SECOND, -1);


        return res;
    }

    private Calendar getBeginOfWeek(Calendar someday) {

        // week start monday

        Calendar res = (Calendar) someday.clone();
        res.setFirstDayOfWeek(Calendar.MONDAY);
        res.set(Calendar.HOUR_OF_DAY, 0);
        res.clear(Calendar.MINUTE);
        res.clear(Calendar.SECOND);
        res.clear(Calendar.MILLISECOND);
        // With Monday as the first day, a Sunday resolves back to the preceding Monday rather than
        // forward.
        res.set(Calendar.DAY_OF_WEEK, res.getFirstDayOfWeek());

        return res;
    }

    /**
     * Two-digit day then two-digit month in the default time zone, so 5 March gives 0503.
     */
    public String formatdateshort(Calendar date) {
        String pattern = "ddMM";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date.getTime());
    }
    public String formatdateshort(Date date) {
        String pattern = "ddMM";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

}
