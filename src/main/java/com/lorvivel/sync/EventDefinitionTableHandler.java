/*
 * Saves event definitions as one events_definitions row plus event_params rows, written together
 * through DatabaseHelper.batchInsertAll, and rebuilds them with toEventDefinition.
 * toEventDefinition reads the current row and then queries the params whose
 * event_definition_lorvivel_id matches it. The static lookups by name, by parent and for all rows
 * query the database every time, while the two instance lookups check definitionCache first and
 * fill it on a hit. Saving marks the event table initialized in LorvivelPreferences, and
 * clearTable marks it uninitialized again.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores event definitions and their params. Lookups by lorvivel id or by code are cached in memory.
 */
public final class EventDefinitionTableHandler extends BaseTableHandler {

    private static EventDefinitionTableHandler instance = null;

    /**
     * Private, so outside code reaches the instance lookups and definitionCache only through
     * getInstance.
     */
    private EventDefinitionTableHandler() {
    }

    public static EventDefinitionTableHandler getInstance() {
        if (instance == null) {
            instance = new EventDefinitionTableHandler();
        }
        return instance;
    }

    /**
     * One map holds both lorvivel-id keys and code keys. Nothing in this class removes entries from
     * it, including clearTable.
     */
    public HashMap<String, EventDefinition> definitionCache = new HashMap<>();

    /**
     * Returns the first row whose name equals the argument, or null when none matches or building
     * the definition throws; nothing is cached here.
     */
    public static EventDefinition getEventDefinitionByName(Context context, String eventDefinitionName) {

        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);
        String[] sqlEventDefinition = {eventDefinitionName};
        String selectionClause = "name = ?";

        Cursor cursorEvent = databaseHandler.query("events_definitions", null,
                selectionClause, sqlEventDefinition, null, null, null);

        EventDefinition result = null;
        if (cursorEvent != null) {
            try {
                if (cursorEvent.moveToFirst()) {
                    result = toEventDefinition(context, cursorEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursorEvent.close();
            }
        }
        return result;
    }

    /**
     * Reads the cursor's current row, then runs one more query for the params matching its
     * lorvivel_id.
     */
    private static EventDefinition toEventDefinition(Context context, Cursor cursor) {
        EventDefinition eventDefinition = new EventDefinition();
        eventDefinition.mDescription = cursor.getString(cursor.getColumnIndex("column_description"));
        eventDefinition.mDuplicationAvoidenceTimespan = cursor.getInt(cursor.getColumnIndex("duplication_avoidence_timespan"));
        eventDefinition.mRelevancyTimespan = cursor.getInt(cursor.getColumnIndex("relevancy_timespan"));
        eventDefinition.mCode = cursor.getString(cursor.getColumnIndex("event_id"));
        eventDefinition.mName = cursor.getString(cursor.getColumnIndex("name"));
        eventDefinition.mDisplayName = cursor.getString(cursor.getColumnIndex("column_display_name"));
        eventDefinition.mThirdBodyNotificationText = cursor.getString(cursor.getColumnIndex("column_third_body_notification_text"));
        eventDefinition.mLorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
        eventDefinition.mDefaultNotificationText = cursor.getString(cursor.getColumnIndex("column_default_notification_text"));
        eventDefinition.mPushNotificationText = cursor.getString(cursor.getColumnIndex("column_push_notification_text"));
        eventDefinition.mEventType = cursor.getString(cursor.getColumnIndex("type"));
        eventDefinition.mParentEventLorvivelId = cursor.getString(cursor.getColumnIndex("parent_event_lorvivel_id"));

        // Must equal the key that saveEventDefinition writes, or permissions are never read back.
        final String permissionColumn = "permisisons";
        String permissionsJsonArrString = cursor.getString(cursor.getColumnIndex(permissionColumn));
        // A null column leaves mAssociatedPermissions as the new EventDefinition set it. A
        // JSONException drops the whole list, even entries parsed before the bad one, because the
        // assignment comes after the loop.
        if (permissionsJsonArrString != null) {
            try {
                JSONArray permissionsJsonArr = new JSONArray(permissionsJsonArrString);
                ArrayList<Permission> permissions = new ArrayList<>();
                for (int index = 0; index < permissionsJsonArr.length(); index++) {

                    Permission permission = Permission.fromJson(permissionsJsonArr.getJSONObject(index));

                    if (permission != null) {
                        permissions.add(permission);
                    }
                }
                eventDefinition.mAssociatedPermissions = permissions;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final String predefinedParamsColumn = "predefined_params";
        String predefinedParamsStr = cursor.getString(cursor.getColumnIndex(predefinedParamsColumn));
        // Null or empty text leaves mPredefinedParams untouched, and invalid JSON is printed and
        // also leaves it untouched.
        if (!TextUtils.isEmpty(predefinedParamsStr)) {
            try {
                eventDefinition.mPredefinedParams = new JSONObject(predefinedParamsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String eventDefinitionLorvivelId = eventDefinition.mLorvivelId;
        ArrayList<EventDefinition.EventParam> params = new ArrayList<>();
        // Params are matched on the definition's lorvivel id, but saveEventDefinition writes each
        // param's own mEventDefinitionLorvivelId. So a param saved with X under a definition whose
        // id is Y is not returned for that definition.
        String[] args = {eventDefinitionLorvivelId};

        final String whereClause = "event_definition_lorvivel_id = ?";

        Cursor paramsCursor = DatabaseHelper.getInstance(context).query("event_params", null,
                whereClause, args, null, null, null);

        if (paramsCursor != null) {
            try {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and mParams becomes an empty list.
                paramsCursor.moveToFirst();
                while (!paramsCursor.isAfterLast()) {
                    EventDefinition.EventParam eventParam = new EventDefinition.EventParam();
                    eventParam.mEventDefinitionCode = paramsCursor.getString(paramsCursor.getColumnIndex("event_code"));
                    eventParam.mEventDefinitionLorvivelId = paramsCursor.getString(paramsCursor.getColumnIndex("event_definition_lorvivel_id"));
                    eventParam.mName = paramsCursor.getString(paramsCursor.getColumnIndex("name"));
                    eventParam.mType = paramsCursor.getString(paramsCursor.getColumnIndex("type"));

                    params.add(eventParam);

                    paramsCursor.moveToNext();
                }
                // An exception while reading params skips this assignment, leaving mParams as the
                // constructor set it.
                eventDefinition.mParams = params;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                paramsCursor.close();
            }
        }

        return eventDefinition;
    }

    @Override
    protected final String getTableName() {
        return "events_definitions";
    }

    @Override
    public final void clearTable(Context context) {
        super.clearTable(context);
        DatabaseHelper.getInstance(context).delete("event_params",null,null);
        LorvivelPreferences.getInstance(context).setEventTableInitialized(false);
    }

    /**
     * Builds two batches, the definition row and its params, and hands both to batchInsertAll. A
     * null mPredefinedParams or mParams throws NullPointerException before anything is written or
     * the flag is set. definitionCache is not updated, so ids or codes already cached keep
     * returning the earlier object.
     */
    public static void saveEventDefinition(EventDefinition event, Context applicationContext) {
        final String stringDefinitions = "events_definitions";
        final String stringParams = "event_params";

        List<ContentValuesBatch> contentValuesBatchList = new ArrayList<>(2);

        List<ContentValues> arrayListEvent = new ArrayList<ContentValues>(1);
        ContentValues contentValues = new ContentValues();
        contentValues.put("column_description", event.mDescription);
        contentValues.put("name", event.mName);
        contentValues.put("relevancy_timespan", Long.valueOf(event.mRelevancyTimespan));
        contentValues.put("duplication_avoidence_timespan", Long.valueOf(event.mDuplicationAvoidenceTimespan));
        contentValues.put("event_id", event.mCode);
        contentValues.put("column_display_name", event.mDisplayName);
        contentValues.put("column_third_body_notification_text", event.mThirdBodyNotificationText);
        contentValues.put("lorvivel_id", event.mLorvivelId);
        contentValues.put("column_default_notification_text", event.mDefaultNotificationText);
        contentValues.put("column_push_notification_text", event.mPushNotificationText);
        contentValues.put("type", event.mEventType);
        contentValues.put("parent_event_lorvivel_id", event.mParentEventLorvivelId);
        contentValues.put("permisisons", permissionsToJson(event.mAssociatedPermissions).toString());
        contentValues.put("predefined_params", event.mPredefinedParams.toString());
        arrayListEvent.add(contentValues);
        ContentValuesBatch contentValuesBatch = new ContentValuesBatch(stringDefinitions, arrayListEvent);
        contentValuesBatchList.add(contentValuesBatch);

        ArrayList<EventDefinition.EventParam> eventParams = event.mParams;

        List<ContentValues> arrayListparams = new ArrayList<ContentValues>();

        for (EventDefinition.EventParam eventParam : eventParams) {
            ContentValues contentValuesParam = new ContentValues();

            contentValuesParam.put("event_definition_lorvivel_id", eventParam.mEventDefinitionLorvivelId);
            contentValuesParam.put("event_code", eventParam.mEventDefinitionCode);
            contentValuesParam.put("name", eventParam.mName);
            contentValuesParam.put("type", eventParam.mType);

            arrayListparams.add(contentValuesParam);

        }
        ContentValuesBatch contentValuesBatchParams = new ContentValuesBatch(stringParams, arrayListparams);
        contentValuesBatchList.add(contentValuesBatchParams);

        DatabaseHelper.getInstance(applicationContext).batchInsertAll(contentValuesBatchList);


        // Set only after batchInsertAll returns; an exception thrown from it skips this.
        LorvivelPreferences.getInstance(applicationContext).setEventTableInitialized(true);
    }

    /**
     * A null list yields an empty array, stored as "[]" and read back by toEventDefinition as an
     * empty permission list.
     */
    private static JSONArray permissionsToJson(ArrayList<Permission> permissions) {
        JSONArray jsonArray = new JSONArray();
        if (permissions != null) {
            for (Permission associatedPermission : permissions) {
                jsonArray.put(associatedPermission.toJson());
            }
        }
        return jsonArray;
    }

    /**
     * Each row costs one extra params query inside toEventDefinition; a failure stops the loop and
     * returns the definitions already built.
     */
    public static ArrayList<EventDefinition> getAllEventDefinitions(Context context) {

        ArrayList<EventDefinition> result = new ArrayList<>();
        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHandler.query("events_definitions", null, null, null, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(toEventDefinition(context, cursor));
                    cursor.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public static ArrayList<EventDefinition> getChildEventDefinitions(Context context, String parentEventLorvivelId) {

        ArrayList<EventDefinition> result = new ArrayList<>();
        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);
        String[] selectionArgs = {parentEventLorvivelId};
        // LIKE matches case-insensitively for ASCII letters and treats % and _ in the argument as
        // wildcards, so a parent id "ab_1" also matches "abx1".
        String selection = "parent_event_lorvivel_id LIKE ?";
        Cursor cursor = databaseHandler.query("events_definitions", null, selection,
                selectionArgs, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(toEventDefinition(context, cursor));
                    cursor.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return result;


    }

    /**
     * Returns the cached definition for this lorvivel id, or else the first matching row, which it
     * then caches. Later calls get that same object, so changes made to it are seen by every
     * caller.
     */
    public final EventDefinition getEventDefinitionByLorvivelId(Context context, String lorvivelId) {
        // Misses are not cached, so a lorvivel id with no row is re-queried on every call.
        EventDefinition endDef = definitionCache.get(lorvivelId);
        if (endDef == null) {
            String[] sqlEventDefinition = {lorvivelId};
            String selectionClause = "lorvivel_id = ?";

            Cursor cursorEvent = DatabaseHelper.getInstance(context).query("events_definitions", null,
                    selectionClause, sqlEventDefinition, null, null, null);

            if (cursorEvent != null) {
                try {
                    if (cursorEvent.moveToFirst()) {
                        endDef = toEventDefinition(context, cursorEvent);
                    }
                    if (endDef != null) definitionCache.put(lorvivelId, endDef);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursorEvent.close();
                }
            }

        }
        return endDef;
    }

    /**
     * Works like the lorvivel-id lookup but takes a code, matched against the event_id column.
     */
    public final EventDefinition getEventDefinition(Context context, String eventDefinitionCode) {

        // Shares definitionCache with the lorvivel-id lookup; codes and lorvivel ids are keys in the
        // same map.
        EventDefinition endDef = definitionCache.get(eventDefinitionCode);
        if (endDef == null) {
            String[] sqlEventDefinition = {eventDefinitionCode};
            String selectionClause = "event_id = ?";

            Cursor cursorEvent = DatabaseHelper.getInstance(context).query("events_definitions", null,
                    selectionClause, sqlEventDefinition, null, null, null);

            if (cursorEvent != null) {
                try {
                    if (cursorEvent.moveToFirst()) {
                        endDef = toEventDefinition(context,cursorEvent);
                    }
                    if (endDef != null) definitionCache.put(eventDefinitionCode, endDef);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursorEvent.close();
                }
            }

        }
        return endDef;
    }


}
