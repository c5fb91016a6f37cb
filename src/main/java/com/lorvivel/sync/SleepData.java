/*
 * Sleep data on top of a place event: efficiency, deep sleep and an optional minute-by-minute
 * series, added to and read from the place event's JSON.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SleepData extends PlaceEvent  {
    public int efficiency;
    public int deepSleep;
    public int[] minuteByMinuteSleep;

    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("efficiency", efficiency);
            json.put("deepSleep", deepSleep);
            // A null or empty series writes no "minuteByMinuteSleep" key.
            if (minuteByMinuteSleep != null && minuteByMinuteSleep.length != 0) {
                JSONArray minuteByMinuteSleepJsonArray = new JSONArray();
                for (int i = 0; i < this.minuteByMinuteSleep.length; i++) {
                    minuteByMinuteSleepJsonArray.put(this.minuteByMinuteSleep[i]);
                }
                json.put("minuteByMinuteSleep", minuteByMinuteSleepJsonArray);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public SleepData(Context context, JSONObject data) {
        super(context, data);
        JSONArray minuteByMinuteSleepJsonArray = data.optJSONArray("minuteByMinuteSleep");
        if (minuteByMinuteSleepJsonArray != null) {
            this.minuteByMinuteSleep = new int[minuteByMinuteSleepJsonArray.length()];
            // Example: [0, 0, 0] becomes null and [0, 3, 0] is kept. An empty array also becomes
            // null, and optInt turns non-numeric entries into 0.
            boolean is0 = true;
            for (int i = 0; i < minuteByMinuteSleepJsonArray.length(); i++) {
                int minute = minuteByMinuteSleepJsonArray.optInt(i);
                if (minute != 0) {
                    is0 = false;
                }
                minuteByMinuteSleep[i] = minute;
            }
            if (is0)
                minuteByMinuteSleep = null;
        }
        // Missing values default to 0.
        this.efficiency = data.optInt("efficiency", 0);
        this.deepSleep = data.optInt("deepSleep", 0);
    }
}
