/*
 * Stores geofence events in the geofencing table, one row per call, holding the node id, entrance
 * flag, coordinates and a timestamp the caller supplies. It also turns such rows back into JSON,
 * optionally tagged with a sync source. A single shared handler is reached through InstanceHolder.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeofencingTableHandler extends BaseTableHandler {

    /**
     * synchronized locks this handler, so concurrent inserts through the InstanceHolder instance
     * run one at a time. Accuracy and altitude are written as -1 on every row this method creates.
     */
    public final synchronized void insertGeofence(Context context, NodeLocation geofence, long timestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("related_node_id", geofence.nodeId);
        contentValues.put(DatabaseOpenHelper.KEY_IS_ENTRANCE, geofence.isEntrance);
        contentValues.put(DatabaseOpenHelper.KEY_LATITUDE, geofence.latitude);
        contentValues.put(DatabaseOpenHelper.KEY_LONGITUDE, geofence.longitude);
        contentValues.put(DatabaseOpenHelper.KEY_ACCURACY, -1d);
        contentValues.put("timestamp", timestamp);
        contentValues.put(DatabaseOpenHelper.KEY_ALTITUDE, -1d);
        DatabaseHelper.getInstance(context).insert("geofencing", contentValues);
    }

    @Override
    public final JSONObject cursorToJson(Cursor cursor, SyncSource source) {
        String relatedNodeId = cursor.getString(cursor.getColumnIndex("related_node_id"));
        int isEntrance = cursor.getInt(cursor.getColumnIndex(DatabaseOpenHelper.KEY_IS_ENTRANCE));
        double latitude = cursor.getDouble(cursor.getColumnIndex(DatabaseOpenHelper.KEY_LATITUDE));
        double longitude = cursor.getDouble(cursor.getColumnIndex(DatabaseOpenHelper.KEY_LONGITUDE));
        double accuracy = cursor.getDouble(cursor.getColumnIndex(DatabaseOpenHelper.KEY_ACCURACY));
        long szTime = cursor.getLong(cursor.getColumnIndex("timestamp"));

        double altitude = cursor.getDouble(cursor.getColumnIndex(DatabaseOpenHelper.KEY_ALTITUDE));


        JSONObject json = new JSONObject();
        try {
            json.put("related_node_id", relatedNodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(DatabaseOpenHelper.KEY_LATITUDE, latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(DatabaseOpenHelper.KEY_LONGITUDE, longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(DatabaseOpenHelper.KEY_IS_ENTRANCE, isEntrance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(DatabaseOpenHelper.KEY_ACCURACY, accuracy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("timestamp", szTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(DatabaseOpenHelper.KEY_ALTITUDE, altitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (source != null) {
            try {
                json.put("syncSource", source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    protected final String getTableName() {
        return "geofencing";
    }

    public static final class InstanceHolder {

        /**
         * Created when InstanceHolder is first initialized, on the first getInstance call; JVM
         * class initialization makes that happen once, even across threads.
         */
        private static final GeofencingTableHandler INSTANCE = new GeofencingTableHandler();

        public static GeofencingTableHandler getInstance() {
            return INSTANCE;
        }
    }
}
