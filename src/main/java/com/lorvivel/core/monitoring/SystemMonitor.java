/*
 * Records one monitored action as a row for the monitoring table: setAction names the action and
 * stamps its time, then succeed or fail settles the result and tries to write the row. Notes from
 * Info values pile up in a comma-separated buffer, and its full text is copied to the "info" key
 * of extInfo each time the action is settled. addExtInfo instead stores per-type notes under the
 * ActionType's name. A row is written only when the preferences' shouldSendBackgroundLogForce flag
 * is on, and fromCursor rebuilds an instance from a row with the same column names.
 */
package com.lorvivel.core.monitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.DatabaseHelper;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.MonitoringHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemMonitor {

    /**
     * A random id per instance; fromCursor replaces it with the stored one.
     */
    public UUID actionId = UUID.randomUUID();

    public MonitorAction monitorAction;

    public ActionType          actionType;
    public long                triggeredAt;
    public String              trigger;

    private StringBuffer infoBuffer = new StringBuffer();

    public JSONObject extInfo  = new JSONObject();
    public ActionResult actionResult;

    public SystemMonitor() {
    }

    public SystemMonitor(String trigger) {
        this();
        this.trigger = trigger;
    }

    /**
     * Must be called before succeed or fail, because saving calls name() on monitorAction and
     * actionType.
     */
    public final void setAction(MonitorAction monitorAction, ActionType actionType) {
        this.monitorAction = monitorAction;
        this.actionType = actionType;
        triggeredAt = System.currentTimeMillis();
    }

    /**
     * Each call stores {"info": note} under the type's name, so a second call for the same type
     * replaces the first.
     */
    public final void addExtInfo(Context context, ActionType actionType, Info actionNote) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("info", actionNote.name());

            extInfo.put(actionType.name(), jsonObject);
        } catch (JSONException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.SYSTEM, SystemMonitor.class.getSimpleName(), "addExtInfo", e);
        }
    }

    /**
     * Marks success, adds the note to the buffer, rewrites "info" with the whole buffer and then
     * tries to save the row.
     */
    public final void succeed(Context context, Info actionNormalInfo) {
        actionResult = ActionResult.SUCCEEDED;
        appendInfo(actionNormalInfo);
        try {
            extInfo.putOpt("info", infoBuffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveToDatabase(context);
    }

    /**
     * Shorthand for fail with no warning text and failure code 1000.
     */
    public final void failWithInfo(Context context, Info... info) {
        fail(context, null, 1000, info);
    }

    public final void fail(Context context, String actionWarning, int failureCode, Info... info) {
        setFailure(actionWarning, failureCode, info);
        // With a null context only the failure fields are set and nothing is saved, so the failure
        // stays in memory only.
        if (null != context) {
            saveToDatabase(context);
        }
    }

    public final void setFailure(String actionWarning, int failureCode, Info... info) {
        actionResult = ActionResult.FAILED;
        if (!TextUtils.isEmpty(actionWarning)) {
            try {
                extInfo.putOpt("error", actionWarning);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The code is stored even when no info follows, since the early return below comes after
        // it.
        try {
            extInfo.putOpt("error_code", failureCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // With no info the "info" key keeps whatever it held before.
            if (null == info || info.length == 0) {
                return;
            }
            appendInfo(info);
            extInfo.putOpt("info", infoBuffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Appends the info names to the buffer as a comma-separated list
    private void appendInfo(Info... info) {
        if (null == info || info.length == 0) {
            return;
        }

        // iss is true while no separator is needed; for example an empty buffer plus [NO_DATA,
        // CHUNK] gives "NO_DATA, CHUNK", while a buffer already holding "NONE" becomes "NONE,
        // NO_DATA, CHUNK".
        boolean iss = infoBuffer.length() == 0;
        for (Info infoItem : info) {
            if (!iss) {
                infoBuffer.append(", ");
            } else {
                iss = !iss;
            }
            infoBuffer.append(infoItem.name());
        }
    }

    public enum Info {
        NONE,
        EXIST_DATA,
        NO_DATA,
        CHUNK,
        COMPLETE,
        NO_LOCATION_PERMISSION,
        NO_INTERNET,
        NETWORK_ERROR,
        BT_DISABLED,
        NO_BT,
        WIFI_DISABLED,
        AIRPLANE_MODE_ON,
        DC_INTERVAL,
        DS_INTERVAL,
        NOT_LOGGED_IN,
        IN_PROCESS,
        UNREGISTER,
        CONNECT,
        ONGOING_LOCATION,
        NO_AR_PERMISSION
    }

    public enum ActionType {
        LOCATION,
        BLUETOOTH,
        WIFI,
        CHANNELS,
        GOOGLE_API_CLIENT,
        CH_AR,
        CH_AP,
        CH_SENSORS,
        CH_FENCES,
        CH_IDLES,
        CH_LOCATION,
        CH_BLUETOOTH,
        LOCATION_ONGOING,
        LOCATION_IMMEDIATE,
        LOCATION_OTHER_APPS,
        FENCE,
        AR
    }

    public enum ActionResult {
        // succeeded
        SUCCEEDED,

        // failed
        FAILED
    }

    /**
     * Reads columns by name; an unknown enum name in action, type or result makes valueOf throw
     * IllegalArgumentException.
     */
    public static SystemMonitor fromCursor(Cursor cursor) {
        SystemMonitor routineMonitor = new SystemMonitor();
        routineMonitor.actionId = UUID.fromString(cursor.getString(cursor.getColumnIndex("action_id")));
        routineMonitor.monitorAction = MonitorAction.valueOf(cursor.getString(cursor.getColumnIndex("action")));
        routineMonitor.actionType = ActionType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
        routineMonitor.triggeredAt = cursor.getLong(cursor.getColumnIndex("triggered_at"));
        routineMonitor.trigger = cursor.getString(cursor.getColumnIndex("trigger"));
        String extInfString = cursor.getString(cursor.getColumnIndex("ext_info"));
        try {
            routineMonitor.extInfo = new JSONObject(extInfString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        routineMonitor.actionResult = ActionResult.valueOf(cursor.getString(cursor.getColumnIndex("result")));

        return routineMonitor;
    }

    private boolean saveToDatabase(Context context) {
        LorvivelPreferences settingsStore = LorvivelPreferences.getInstance(context);
        // Nothing is written unless this preference is on; the method then returns false.
        if(settingsStore.shouldSendBackgroundLogForce()) {

            MonitoringHelper monitoringHelper = new MonitoringHelper();
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("action_id", actionId.toString());
            contentValues.put("action", monitorAction.name());
            contentValues.put("type", actionType.name());
            contentValues.put("triggered_at", triggeredAt);
            contentValues.put("trigger", trigger);
            contentValues.put("ext_info", extInfo.toString());
            contentValues.put("result", actionResult.name());
            // Each column mirrors what fromCursor reads; an insert result of -1 counts as failure.
            return helper.insert("monitoring", contentValues) > -1;
        }
            return false;

    }
}
