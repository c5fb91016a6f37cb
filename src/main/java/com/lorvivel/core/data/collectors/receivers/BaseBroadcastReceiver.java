package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.DatabaseHelper;
import com.lorvivel.sync.MiscEventsTable;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for receivers that write each matching broadcast as one misc_events row. Subclasses list
 * the accepted actions and may override handleExtra for single extras.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    long lastReceivedTime;
    String lastAction;
    private JSONObject extraValues;

    protected abstract String[] getActions();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Actions are matched ignoring case. A null intent or an unlisted action writes nothing.
        boolean match = false;
        if (intent != null) {
            String[] actions = this.getActions();
            for (String action : actions) {
                if (action.equalsIgnoreCase(intent.getAction())) {
                    match = true;
                    break;
                }
            }
        }

        if (match) {
            this.handleBroadcast(context, intent);
        }
    }

    protected void handleBroadcast(Context context, Intent intent) {
        // The timestamp is kept in seconds, not milliseconds.
        this.lastReceivedTime = System.currentTimeMillis() / 1000L;
        this.lastAction = intent.getAction();
        Bundle extras = intent.getExtras();
        // The event type is the text after the last dot of the action, e.g.
        // "android.bluetooth.device.action.ACL_CONNECTED" gives "ACL_CONNECTED". An action without
        // a dot is used whole.
        String type = this.lastAction.substring(this.lastAction.lastIndexOf('.') + 1);

        if (extras != null && extras.size() > 0) {
            Set<String> keySet = extras.keySet();
            for (String key : keySet) {
                Object value = extras.get(key);
                // A JSON failure on one extra is logged, and the remaining extras are still
                // handled.
                try {
                    this.handleExtra(context, key, value);
                } catch (JSONException ex) {
                    Logger.log(context, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.EXCEPTION, "BaseBroadcastReceiver", "handleBroadcast()", ex.getMessage());
                }
            }
        }

        MiscEventsTable.getInstance();
        // Nothing here resets extraValues, so values stored by earlier calls on this instance are
        // written again.
        JSONObject eventValues = this.extraValues;
        Context appContext = context.getApplicationContext();
        long timestamp = this.lastReceivedTime;
        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(appContext);
        ContentValues values;
        // With a positive timestamp the row is built here, and event_value is set only when some
        // extra was stored. Otherwise MiscEventsTable builds the row.
        if (timestamp <= 0L) {
            values = MiscEventsTable.buildContentValues(type, eventValues);
        } else {
            values = new ContentValues();
            values.put("timestamp", timestamp);
            values.put("event_type", type);
            values.put("event_collection", MiscEventsTable.getEventCollection(type));
            if (eventValues != null) {
                values.put("event_value", eventValues.toString());
            }
        }
        databaseHandler.insert("misc_events", values);
    }

    /**
     * The JSON object is created on the first stored value.
     */
    protected final void putValue(String key, Object value) throws JSONException {
        if (this.extraValues == null) {
            this.extraValues = new JSONObject();
        }
        this.extraValues.put(key, value);
    }

    protected void handleExtra(Context context, String key, Object value) throws JSONException {
        // Null values and values whose string form is empty are not stored.
        if (value != null && !"".equals(value.toString())) {
            this.putValue(key, value);
        }
    }
}
