/*
 * Maps Node objects to and from rows of the local nodes table through DatabaseHelper. Static
 * helpers turn a Node into ContentValues and read rows back with fromCursor, and lookups work by
 * isMe flag, lorvivel_id, related_node_id or node_type. The singleton also keeps a lazily loaded
 * in-memory list of all nodes. Lookups catch exceptions: a failed read gives null or the nodes
 * read so far rather than throwing, and each cursor is closed in finally.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;

import java.util.ArrayList;
import java.util.List;

public final class NodeTableHandler extends BaseTableHandler {

    /**
     * The application context is kept so the singleton does not hold an Activity.
     */
    private final Context              context;

    /**
     * Null until the first getNodes or loadNodes call. saveNode and row updates leave it alone, so
     * it reflects the last loadNodes call.
     */
    private List<Node>      nodes;

    private static NodeTableHandler instance;

    private         NodeTableHandler(Context context) {
        this.nodes = null;
        this.context = context.getApplicationContext();
    }

    /**
     * The first call fixes the context, and contexts passed later are ignored.
     */
    public static NodeTableHandler getInstance(Context context) {
        if (instance == null) {
            instance = new NodeTableHandler(context);
        }
        return instance;
    }

    @Override
    protected final String getTableName() {
        return "nodes";
    }

    /**
     * Writes both the mapped columns and the whole node as JSON in node_data, with booleans stored
     * as 1 or 0. No id or server_* columns are written, so an update with these values leaves
     * those columns as they are.
     */
    public static ContentValues toContentValues(Node node) {
        ContentValues values = new ContentValues();
        values.put("page_id", node.page);
        values.put("type", node.communicationType);
        values.put("lorvivel_id", node.lorvivelId);
        values.put("image_path", node.image);
        values.put("image_sync_to_serve", node.synced ? 1 : 0);
        values.put("vendor", node.vendor);
        values.put("node_data", node.toJson().toString());
        // The sent column carries node.enabled, and fromCursor reads it back into enabled.
        values.put("sent", node.enabled);
        values.put("device_id", node.deviceId);
        values.put("pending", node.pending);
        values.put("auth_url", node.oauthUrl);
        values.put("node_type", node.nodeType);
        values.put("related_node_id", node.relatedUserId);
        values.put("isMe", node.isMe ? 1 : 0);
        values.put("created_at", node.createdAt);
        return values;
    }

    /**
     * Returns the first row whose isMe is 1, or null if there is none or the read fails.
     */
    public static Node getSelf(Context context) {
        Node node = null;
        String[] selectionArgs = new String[]{"1"};
        Cursor query = DatabaseHelper.getInstance(context).query("nodes", null, "isMe = ?", selectionArgs,  null, null, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    node = fromCursor(query);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                query.close();
            }
        }
        return node;
    }

    /**
     * Insert only. If a row with this lorvivel_id already exists, nothing is written, so changes to
     * stored nodes must go through an update.
     */
    public static void saveNode(Node node, Context context) {
        ContentValues values = toContentValues(node);
        if (getNodeByLorvivelId(context, node.lorvivelId) == null) {
            DatabaseHelper.getInstance(context).insert("nodes", values);
        }
    }

    private static ArrayList<Node> loadAllNodes(Context context) {
        ArrayList<Node> nodes = new ArrayList<>();
        Cursor query = DatabaseHelper.getInstance(context).query("nodes", null, null, null, null, null, null);
        if (query != null) {
            try {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so an empty table gives
                // an empty list.
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    nodes.add(fromCursor(query));
                    query.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                query.close();
            }
        }
        return nodes;
    }

    /**
     * Returns the first matching row only, or null if none matches or the read fails; saveNode
     * relies on this null to decide whether to insert.
     */
    public static Node getNodeByLorvivelId(Context context, String lorvivelId) {
        Node node = null;
        String[] selectionArgs = new String[]{lorvivelId};
        Cursor query = DatabaseHelper.getInstance(context).query("nodes", null, "lorvivel_id = ?", selectionArgs,  null, null, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    node = fromCursor(query);
                }
            } catch (Exception e) {
                e.printStackTrace();
                node = null;
            } finally {
                query.close();
            }
        }
        return node;
    }

    /**
     * Same contract as getNodeByLorvivelId, keyed by related_node_id.
     */
    public static Node getNodeByRelatedId(Context context, String relatedId) {
        Node node = null;
        String[] selectionArgs = new String[]{relatedId};
        Cursor query = DatabaseHelper.getInstance(context).query("nodes", null, "related_node_id = ?", selectionArgs,  null, null, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    node = fromCursor(query);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                query.close();
            }
        }
        return node;
    }

    /**
     * node_data JSON is applied first, and the column values then overwrite the matching fields.
     * The server_* fields are set only when their column is not NULL, so otherwise they keep the
     * values from the JSON or the Node defaults.
     */
    private static Node fromCursor(Cursor cursor) {
        boolean imageSynced = false;
        Node node = new Node();
        node.populateFromJson(cursor.getString(cursor.getColumnIndex("node_data")));
        node.page = cursor.getInt(cursor.getColumnIndex("page_id"));
        node.status = cursor.getInt(cursor.getColumnIndex("id"));
        node.lorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
        node.communicationType = cursor.getInt(cursor.getColumnIndex("type"));
        node.enabled = readBoolean(cursor, "sent");
        node.image = cursor.getString(cursor.getColumnIndex("image_path"));
        // Any non-zero value counts as true here, while readBoolean needs exactly 1; a stored 2
        // gives synced true but pending false.
        if (cursor.getInt(cursor.getColumnIndex("image_sync_to_serve")) != 0) {
            imageSynced = true;
        }
        node.synced = imageSynced;
        node.deviceId = cursor.getInt(cursor.getColumnIndex("device_id"));
        node.pending = readBoolean(cursor, "pending");
        node.oauthUrl = cursor.getString(cursor.getColumnIndex("auth_url"));
        node.vendor = cursor.getString(cursor.getColumnIndex("vendor"));
        node.nodeType = cursor.getString(cursor.getColumnIndex("node_type"));
        node.relatedUserId = cursor.getString(cursor.getColumnIndex("related_node_id"));
        node.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        // isMe likewise takes any positive value as true.
        node.isMe = cursor.getInt(cursor.getColumnIndex("isMe")) > 0;
        if (!cursor.isNull(cursor.getColumnIndex("server_status"))) {
            node.serverStatus = cursor.getInt(cursor.getColumnIndex("server_status"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("server_response_code"))) {
            node.serverResponseCode = cursor.getInt(cursor.getColumnIndex("server_response_code"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("server_response_timestamp"))) {
            node.serverResponseTimestamp = cursor.getInt(cursor.getColumnIndex("server_response_timestamp"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("server_last_update"))) {
            node.serverLastUpdate = cursor.getInt(cursor.getColumnIndex("server_last_update"));
        }
        return node;
    }

    /**
     * Only the value 1 is true; 0, 2 and NULL (read as 0) are false.
     */
    private static boolean readBoolean(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName)) == 1;
    }

    /**
     * Uses the same full-cursor loop as loadAllNodes, filtered to one node_type; it returns an
     * empty list if nothing matches.
     */
    public static ArrayList<Node> getNodesByType(Context context, String nodeType) {
        ArrayList<Node> nodes = new ArrayList<>();
        String[] selectionArgs = new String[]{nodeType};
        Cursor query = DatabaseHelper.getInstance(context).query("nodes", null, "node_type = ?", selectionArgs,  null, null, null);
        if (query != null) {
            try {
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    nodes.add(fromCursor(query));
                    query.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                query.close();
            }
        }
        return nodes;
    }

    /**
     * Loads from the database on first use and never returns null.
     */
    public final List<Node> getNodes() {
        if (this.nodes == null) {
            loadNodes(this.context);
        }
        if (this.nodes == null) {
            this.nodes = new ArrayList<>();
        }
        return this.nodes;
    }

    /**
     * Replaces the cache with a fresh list of every row, so each call reflects the table at that
     * moment.
     */
    public final void loadNodes(Context context) {
        ArrayList<Node> list = loadAllNodes(context);
        this.nodes = new ArrayList<>(list.size());
        for (Node node : list) {
            this.nodes.add(node);
        }
    }
}
