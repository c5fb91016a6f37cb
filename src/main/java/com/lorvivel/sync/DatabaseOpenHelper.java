package com.lorvivel.sync;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens "the_lorvivel.db" and creates the tables that the table handlers read and write. Each
 * table has a priority: when the database grows too big, eraseTables empties the tables of one
 * priority, LOW first.
 */
public final class DatabaseOpenHelper extends SQLiteOpenHelper {
    public static final String KEY_IS_ENTRANCE = "is_entrance";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ACCURACY = "accuracy";
    public static final String KEY_ALTITUDE = "altitude";

    private static final String ID = "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String ROW_ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final Map<String, String> COLUMNS = new LinkedHashMap<>();
    private static final Map<String, BaseTableHandler.Priority> PRIORITIES = new LinkedHashMap<>();

    static {
        BaseTableHandler.Priority low = BaseTableHandler.Priority.LOW;
        BaseTableHandler.Priority medium = BaseTableHandler.Priority.MEDIUM;
        BaseTableHandler.Priority high = BaseTableHandler.Priority.HIGH;
        table("logs", low, ID + "timestamp INTEGER, category TEXT, source TEXT, content TEXT");
        table("misc_events", low, ID + "timestamp INTEGER, event_type TEXT, event_collection TEXT, event_value TEXT");
        table("monitoring", low, ROW_ID + "action TEXT, action_id TEXT, type TEXT, triggered_at INTEGER, trigger TEXT, ext_info TEXT, result TEXT");
        table("ratatouille_logs", low, ID + "timestamp INTEGER, bundle TEXT, synced INTEGER DEFAULT 0");
        table("device_state", low, ID + "timestamp INTEGER, state_name TEXT, state_value TEXT, source TEXT");
        table("device_idle", low, ID + "timestamp INTEGER, device_idle_mode INTEGER");
        table("running_mode", low, ID + "timestamp INTEGER, mode INTEGER");
        table("visible_access_points", medium, ID + "timestamp INTEGER, column_json_bundle TEXT");
        table("visible_devices_in_network", medium, ID + "timestamp INTEGER, location_json_data TEXT");
        table("bluetooth_detected_devices", medium, ID + "timestamp INTEGER, type INTEGER, name TEXT, adress TEXT, rssi INTEGER, timezone TEXT, column_bond_state INTEGER");
        table("recognition", medium, ID + "timestamp INTEGER, activity_type INTEGER, confidence INTEGER, name TEXT, source TEXT, synced_with_server TEXT, subActivityList TEXT, timezone TEXT, probable_activities TEXT");
        table("table_steps_logging", medium, ID + "timestamp INTEGER, steps_count INTEGER, steps_filtering INTEGER");
        table("location_loging", medium, ID + "timestamp INTEGER, latitude REAL, longitude REAL, accuracy REAL, altitude REAL, speed REAL, provider TEXT, source TEXT, timezone TEXT, synced INTEGER DEFAULT 0");
        table("geofencing", medium, ID + "timestamp INTEGER, related_node_id TEXT, " + KEY_IS_ENTRANCE + " INTEGER, " + KEY_LATITUDE + " REAL, " + KEY_LONGITUDE + " REAL, " + KEY_ACCURACY + " REAL, " + KEY_ALTITUDE + " REAL");
        table("lorvivel_engagements", medium, ROW_ID + "type INTEGER, timestamp INTEGER, sdk_version TEXT, app_version TEXT, value TEXT, feature_name TEXT, instance_id TEXT, action TEXT, trigger TEXT");
        table("table_network_pending_commands", high, ID + "column_json_bundle TEXT");
        table("nodes", high, ID + "lorvivel_id TEXT, page_id INTEGER, type INTEGER, image_path TEXT, image_sync_to_serve INTEGER, vendor TEXT, node_data TEXT, sent INTEGER, device_id INTEGER, pending INTEGER, auth_url TEXT, node_type TEXT, related_node_id TEXT, isMe INTEGER, created_at INTEGER, server_last_update INTEGER, server_response_code INTEGER, server_response_timestamp INTEGER, server_status TEXT");
        table("lables_definitions", high, ID + "lorvivel_id TEXT, column_display_name TEXT, column_priority INTEGER, column_thoumb_url TEXT, column_value TEXT, image_ur TEXT, node_type TEXT");
        table("events_definitions", high, ID + "lorvivel_id TEXT, event_id TEXT, name TEXT, type TEXT, column_description TEXT, column_display_name TEXT, relevancy_timespan INTEGER, duplication_avoidence_timespan INTEGER, column_default_notification_text TEXT, column_push_notification_text TEXT, column_third_body_notification_text TEXT, parent_event_lorvivel_id TEXT, permisisons TEXT, predefined_params TEXT");
        table("event_params", high, ID + "event_definition_lorvivel_id TEXT, event_code TEXT, name TEXT, type TEXT");
        table("event_subsribers", high, ID + "event_id TEXT, app_id TEXT, subscription_identifier TEXT, column_description TEXT, lorvivel_id TEXT");
        table("subscriptions", high, ID + "lorvivel_id TEXT, column_json_bundle TEXT, column_condition TEXT, created_at INTEGER, updated_at INTEGER, state TEXT, source TEXT, mute INTEGER, note TEXT, adaptive_message TEXT, last_notificaiton_seen INTEGER, sum_appearances INTEGER");
        table("authorized_apps", high, ID + "app_id TEXT, receiver_name TEXT, package_name TEXT, name TEXT, image_ur TEXT, permisisons TEXT, hash_keys TEXT");
        table("capabilities", high, ID + "lorvivel_id TEXT, name TEXT, column_display_name TEXT, column_description TEXT, image_ur TEXT");
        table("devices", high, ID + "device_id TEXT, name TEXT, vendor TEXT, type TEXT, image TEXT, capabilities TEXT, labels TEXT");
        table("deice_actions", high, ID + "device_id TEXT, action TEXT, human TEXT");
        table("device_events", high, ID + "device_id TEXT, tech_name TEXT, human_name TEXT");
        table("device_triggers", high, ID + "device_id TEXT, tech_name TEXT, human_name TEXT, operators TEXT");
        table("args", high, "arg_id INTEGER PRIMARY KEY AUTOINCREMENT, arg_owner_id INTEGER, arg_owner_type TEXT, arg TEXT, type TEXT");
        table("constraints", high, ID + "arg_id INTEGER, operator TEXT, first_value TEXT, second_value TEXT");
    }

    private static void table(String name, BaseTableHandler.Priority priority, String columns) {
        COLUMNS.put(name, columns);
        PRIORITIES.put(name, priority);
    }

    public DatabaseOpenHelper(Context context) {
        super(context, "the_lorvivel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Map.Entry<String, String> table : COLUMNS.entrySet()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " (" + table.getValue() + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Empties every table of the given priority.
     */
    public static void eraseTables(Context context, BaseTableHandler.Priority priority) {
        List<String> tables = new ArrayList<>();
        for (Map.Entry<String, BaseTableHandler.Priority> table : PRIORITIES.entrySet()) {
            if (table.getValue() == priority) {
                tables.add(table.getKey());
            }
        }
        DatabaseHelper.getInstance(context).deleteTables(tables);
    }

    /**
     * The number of rows of each table, as {table: rows}.
     */
    public static JSONObject getRowCounts(Context context) {
        JSONObject counts = new JSONObject();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        for (String table : COLUMNS.keySet()) {
            try {
                counts.put(table, helper.countEntries(table));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return counts;
    }

    /**
     * The bytes that each table's values take, as the sum of their lengths.
     */
    public static Map<String, Long> getTableSizes(Context context) {
        Map<String, Long> sizes = new LinkedHashMap<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).dbHelper.getWritableDatabase();
        for (Map.Entry<String, String> table : COLUMNS.entrySet()) {
            StringBuilder sum = new StringBuilder("0");
            for (String column : table.getValue().split(", ")) {
                sum.append(" + IFNULL(LENGTH(").append(column.split(" ")[0]).append("), 0)");
            }
            Cursor cursor = db.rawQuery("SELECT SUM(" + sum + ") FROM " + table.getKey(), null);
            try {
                sizes.put(table.getKey(), cursor.moveToFirst() ? cursor.getLong(0) : 0L);
            } finally {
                cursor.close();
            }
        }
        return sizes;
    }
}
