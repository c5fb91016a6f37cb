/*
 * Formats record timestamps as day labels and groups records into per-day SortedLists, optionally
 * nested under a ReadingType. Day keys are the strings formatDate produces, and the date-keyed
 * TreeMap orders them by parsing those strings back with the same pattern, newest day first. Each
 * day's list orders records newest first through SORTED_LIST_CALLBACK. insertRecordSorted adds one
 * record to a structure built by groupByTypeAndDate, creating any type or day bucket it lacks.
 */
package com.cynevia.darioandroid.belnovel.tool;

import android.support.v7.util.SortedList;
import android.text.format.DateUtils;

import com.belnovel.mobile.record.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RecordUtil {
    /**
     * Long month name, day and four-digit year; the same pattern builds day keys and parses them
     * back in STRING_DATE_COMPARATOR, so both must keep using it.
     */
    private static final String DATE_FORMAT = "MMMM d, yyyy";

    /**
     * One instance is shared by every day list; its change notifications do nothing, so it only
     * orders records and decides which ones count as the same item.
     */
    public static final SortedList.Callback<Record> SORTED_LIST_CALLBACK = new SortedList.Callback<Record>() {
        @Override
        public int compare(Record o1, Record o2) {
            // Arguments are compared in reverse, so later timestamps sort to the front.
            return o2.getTimestamp().compareTo(o1.getTimestamp());
        }

        @Override
        public void onInserted(int position, int count) {

        }

        @Override
        public void onRemoved(int position, int count) {

        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {

        }

        @Override
        public void onChanged(int position, int count) {

        }

        @Override
        public boolean areContentsTheSame(Record oldItem, Record newItem) {
            // Contents are judged equal purely by matching hash codes.
            return oldItem.hashCode() == newItem.hashCode();
        }

        @Override
        public boolean areItemsTheSame(Record item1, Record item2) {
            return item1.equals(item2);
        }
    };

    public static String formatDate(Date date) {
        // A new formatter is built on each call, so no formatter state is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return format.format(date);
    }

    public static String formatSimpleDate(Date d) {
        if (DateUtils.isToday(d.getTime())) {
            return "Today";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1); //go back in time to the previous day
        Calendar other = Calendar.getInstance();
        other.setTime(d);
        // Both year and day-of-year are compared because on the first day of a year, yesterday
        // falls in the previous year.
        if (yesterday.get(Calendar.YEAR) == other.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        }
        // Anything before yesterday gets the long date form.
        return formatDate(d);
    }

    public static String formatPrettyDateTime(Date d) {
        if (DateUtils.isToday(d.getTime())) {
            // Unlike formatSimpleDate, a timestamp from today shows its clock time instead of a
            // day word.
            SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
            return format.format(d);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1); //go back in time to the previous day
        Calendar other = Calendar.getInstance();
        other.setTime(d);
        if (yesterday.get(Calendar.YEAR) == other.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        }
        return formatDate(d);
    }

    public static final Comparator<String> STRING_DATE_COMPARATOR = new Comparator<String>() {
        // This formatter is a field of the comparator and is reused by every comparison it makes.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        @Override
        public int compare(String lhs, String rhs) {
            try {
                // Parsing rhs first reverses the order, putting the newer day first; an unparsable
                // key returns 0, which a TreeMap treats as the same key as the one it is compared
                // with.
                return dateFormat.parse(rhs).compareTo(dateFormat.parse(lhs));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    public static Map<String, SortedList<Record>> groupByDate(Collection<Record> source) {
        Map<String, SortedList<Record>> toReturn = new TreeMap<>(STRING_DATE_COMPARATOR);
        for (Record record : source) {
            String date = formatDate(record.getTimestamp());

            SortedList<Record> listForGroup = toReturn.get(date);
            if (listForGroup == null) {
                // Each new day gets its own list, sharing the one ordering callback.
                listForGroup = new SortedList<>(Record.class, SORTED_LIST_CALLBACK);
                toReturn.put(date, listForGroup);
            }
            listForGroup.add(record);
        }

        return toReturn;
    }

    public static Map<ReadingType, Map<String, SortedList<Record>>> groupByTypeAndDate(Collection<Record> source) {
        // HashMap accepts a null key, so records whose type resolves to null are grouped together
        // under null.
        Map<ReadingType, List<Record>> readingGrouped = new HashMap<>();
        for (Record record : source) {
            ReadingType type = ReadingType.interpretFromRecord(record);
            List<Record> list = readingGrouped.get(type);
            if (list == null) {
                list = new ArrayList<>();
                readingGrouped.put(type, list);
            }
            list.add(record);
        }

        Map<ReadingType, Map<String, SortedList<Record>>> readingTypeGrouped = new HashMap<>();
        Set<ReadingType> types = readingGrouped.keySet();
        // Each type's records are split by day independently, giving every type its own
        // newest-first day map.
        for (final ReadingType type : types) {
            List<Record> records = readingGrouped.get(type);
            Map<String, SortedList<Record>> grouped = RecordUtil.groupByDate(records);
            readingTypeGrouped.put(type, grouped);
        }
        return readingTypeGrouped;
    }

    public static void insertRecordSorted(Map<ReadingType, Map<String, SortedList<Record>>> states, Record record) {
        String date = formatDate(record.getTimestamp());
        ReadingType readingType = ReadingType.interpretFromRecord(record);
        Map<String, SortedList<Record>> stateMap = states.get(readingType);

        // Here the new map already holds the record in its day list, and it is added again below;
        // SortedList replaces an item that compares equal and passes areItemsTheSame instead of
        // storing a second copy.
        if (stateMap == null) {
            List<Record> list = new ArrayList<>();
            list.add(record);
            stateMap = RecordUtil.groupByDate(list);
            states.put(readingType, stateMap);
        }
        SortedList<Record> groupedRecords = stateMap.get(date);
        if (groupedRecords == null) {
            groupedRecords = new SortedList<>(Record.class, SORTED_LIST_CALLBACK);
            stateMap.put(date, groupedRecords);
        }
        groupedRecords.add(record);
    }
}
