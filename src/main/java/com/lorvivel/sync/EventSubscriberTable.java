package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lorvivel.android.database.BaseTableHandler;

import java.util.ArrayList;

/**
 *
 * The class is responsible for accessing the event subscribers table
 *
 */
public final class EventSubscriberTable extends BaseTableHandler {

    /**
     * event subscribers table name
     */
    private static final String TABLE_EVENT_SUBSCRIBERS = "event_subsribers";

    /**
     * EventSubscriberTable instance
     */
    private static EventSubscriberTable instance;

    /** private constructor */
    private EventSubscriberTable() {}

    /**
     * Get an instance of the events subscriber table
     *
     * @return event subscribers table instance
     */
    public static EventSubscriberTable getInstance() {
        if (instance == null) {
            instance = new EventSubscriberTable();
        }

        return instance;
    }

    /**
     * Save event subscriber
     *
     * @param context           context instance
     * @param eventName         event id
     * @param appId             app id
     * @param subIdentifier     subscription identifier
     * @param columnDescription column description
     * @param lorvivelId           lorvivel id
     */
    public static void saveSubscriber(Context context, String eventName, String appId, String subIdentifier, String columnDescription, String lorvivelId) {
        // Deleting first keeps one row per event and app pair. A failed delete is only printed,
        // and the insert still runs.
        String[] args = new String[] {eventName, appId};

        // delete old record with the same event and app id
        try {
            DatabaseHelper.getInstance(context).delete(TABLE_EVENT_SUBSCRIBERS, "event_id = ? AND app_id = ?", args);

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // insert the new record
        ContentValues values = new ContentValues();
        values.put("event_id", eventName);
        values.put("app_id", appId);
        values.put("subscription_identifier", subIdentifier);
        values.put("column_description", columnDescription);
        values.put("lorvivel_id", lorvivelId);

        // Exceptions from the insert are not caught here.
        DatabaseHelper.getInstance(context).insert(TABLE_EVENT_SUBSCRIBERS, values);
    }

    /**
     * Delete event subscriber
     *
     * @param context       context instance
     * @param subIdentifier subscription identifier
     */
    public static void deleteSubscriber(Context context, String subIdentifier) {
        try {
            String[] args = new String[] {subIdentifier};

            // Removes every row with this identifier, whatever its event or app.
            DatabaseHelper.getInstance(context).delete(TABLE_EVENT_SUBSCRIBERS, "subscription_identifier = ?", args);

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get all subscription identifiers by event name and app id
     *
     * @param context   context instance
     * @param eventName event id
     * @param appId     app id
     * @return ArrayList<String> of subscriptions identifiers
     */
    public static ArrayList<String> getSubscriptionIdentifiers(Context context, String eventName, String appId) {
        ArrayList<String> identifiers = new ArrayList<>();

        String[] args = new String[] {eventName, appId};

        // get all event records by event name and app id
        Cursor cursor = DatabaseHelper.getInstance(context).query(
                TABLE_EVENT_SUBSCRIBERS,
                null,
                "event_id = ? AND app_id = ?",
                args,
                null,
                null,
                null
        );

        // iterate on all rows and create a list of records
        if ((cursor != null)) {
            try {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop never
                // runs and the list stays empty.
                cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					// getColumnIndex returns -1 for a missing column. Any read error ends the
					// loop, keeping the identifiers collected so far.
					String subIdentifier = cursor.getString(cursor.getColumnIndex("subscription_identifier"));
					identifiers.add(subIdentifier);

					cursor.moveToNext();
				}

            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                // The cursor is closed on every path, including after an error.
                cursor.close();
            }
        }

        // Never null. The list is empty when nothing matches or the query returned no cursor.
        return identifiers;
    }

    @Override
    protected final String getTableName() {
        // The name is used exactly as spelled. Changing it would point at a different table in
        // existing databases.
        return TABLE_EVENT_SUBSCRIBERS;
    }

}
