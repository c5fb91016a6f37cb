/*
 * Holds one recognized activity: a type code, its name, a confidence, a millisecond timestamp, a
 * time zone ID, a source string, and JSON arrays of sub-activities and probable activities. A
 * record is built either from a type and confidence at the current time, or from a JSON object.
 * Sub-activities round-trip through JSON: setSubActivities writes name, activity_type and
 * confidence for each record, and getSubActivityList parses each entry back into a record that
 * shares this record's context. getActivityName supplies the names used both by the typed
 * constructor and when sub-activities are written.
 */
package com.lorvivel.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityRecord {
    public Context context;
    public String name;
    public int activityType;
    public int confidence;
    public long timestamp;
    public JSONArray subActivities;
    public String source;
    public String timezone;
    public JSONArray probableActivities;

    /**
     * Name, type, confidence, timestamp and timezone stay at their Java defaults (null or zero);
     * only the two arrays, the context and the source are set.
     */
    public ActivityRecord(Context context) {
        subActivities = new JSONArray();
        probableActivities = new JSONArray();
        this.context = context;
        source = "activity_recognition";
    }

    public static ActivityRecord create(Context context, int type, int confidence) {
        return new ActivityRecord(context, type, confidence, "activity_recognition");
    }

    /**
     * Stamps the record with the current time and the device's default time zone ID. The name is
     * derived from the type, so code 6 or any unmapped code gives "unknown".
     */
    public ActivityRecord(Context context, int type, int confidence, String source) {
        subActivities = new JSONArray();
        probableActivities = new JSONArray();
        this.context = context;
        this.source = source;
        name = getActivityName(type);
        activityType = type;
        this.confidence = confidence;
        timestamp = System.currentTimeMillis();
        timezone = TimeZone.getDefault().getID();
    }

    /**
     * Name and confidence are required, so a missing key makes getString or getInt throw
     * JSONException; every other key is optional and keeps its default when absent.
     */
    public ActivityRecord(Context context, JSONObject json) throws JSONException {
        subActivities = new JSONArray();
        probableActivities = new JSONArray();
        source = "activity_recognition";
        this.context = context;
        name = json.getString("name");
        confidence = json.getInt("confidence");
        timezone = json.has("timezone") ? json.getString("timezone") : TimeZone.getDefault().getID();
        if (json.has("activity_type")) {
            activityType = json.getInt("activity_type");
        }
        // start is read as seconds and stored as milliseconds, e.g. 1500 becomes 1500000; without
        // it the timestamp stays 0.
        if (json.has("start")) {
            timestamp = json.getLong("start") * 1000;
        }
        // The parsed array is kept as is and replaces the empty array created above.
        if (json.has("sub_activities")) {
            subActivities = json.getJSONArray("sub_activities");
        }
        if (json.has("source")) {
            source = json.getString("source");
        }
        if (json.has("probable_activities")) {
            probableActivities = json.getJSONArray("probable_activities");
        }
    }

    /**
     * Integer division drops the sub-second part, so 1500999 ms gives 1500.
     */
    public final long getTimestampSeconds() {
        return timestamp / 1000;
    }

    /**
     * Replaces the array rather than appending to it. Each name is recomputed from the record's
     * type, so a record's own name field is never written. A JSONException on one entry is logged,
     * and that partly filled object is still added.
     */
    public final void setSubActivities(ArrayList<ActivityRecord> activities) {
        subActivities = new JSONArray();
        for (ActivityRecord activity : activities) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", getActivityName(activity.activityType));
                json.put("activity_type", activity.activityType);
                json.put("confidence", activity.confidence);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            subActivities.put(json);
        }
    }

    /**
     * An entry that is not an object, or that lacks name or confidence, throws inside the loop and
     * is logged and skipped, so the list can be shorter than the array.
     */
    public final List<ActivityRecord> getSubActivityList() {
        List<ActivityRecord> list = new ArrayList();
        if (subActivities != null) {
            for (int i = 0; i < subActivities.length(); i++) {
                try {
                    JSONObject subActivity = subActivities.getJSONObject(i);
                    Context context = this.context;
                    list.add(new ActivityRecord(context, subActivity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Code 6, code 4 and any code outside 0 to 8 all yield "unknown".
     */
    public static String getActivityName(int activityType) {
        switch (activityType) {
            case 0:
                return "in_vehicle";
            case 1:
                return "on_bicycle";
            case 2:
                return "on_foot";
            case 3:
                return "still";
            case 4:
                return "unknown";
            case 5:
                return "tilting";
            case 7:
                return "walking";
            case 8:
                return "running";
            default:
                return "unknown";
        }
    }
}
