/*
 * Base for timeline events parsed from JSON and written back to it, holding timing, step, calorie,
 * feedback and insight data plus nested sub-events built through EventFactory. Times are seconds
 * in JSON and milliseconds in memory. toJson divides them back to seconds and restores the
 * sub-event order that the constructor reverses. Two events are equal when their start seconds,
 * end seconds and type match, ignoring case.
 */
package com.lorvivel.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all events.
 */
public abstract class Event {

    // nested events of this event, e.g. parked and walking
    public ArrayList<Event> subEvents = new ArrayList<Event>();
    public String type; // type must exist! e.g. driving, walking, running, rest
    public long startTime; // timeStamp of start of the activity (milliseconds)
    public long endTime; // timeStamp of the end of the activity (milliseconds)
    public long duration;
    public Long durationValue;
    public int steps;
    public int calories;
    public long lastFeedbackTime = 0;

    public boolean hasPendingFeedback = false;

    public String pendingRequestId;
    public List<TextMessage> insights = new ArrayList<TextMessage>();
    /**
     * Date int of the event.
     */
    public String dateInt;

    /**
     * Calories per minute, or null when the JSON had none or every entry was zero.
     */
    public int[] minuteCalories;

    public Event() {
    }

    /**
     * A JSONException stops parsing at the failing field, leaving that field and every later one
     * at its default. A missing "type" throws first, so nothing is set.
     */
    public Event(Context context, JSONObject jsonBody) {
        try {
            type = jsonBody.getString("type");
            duration = jsonBody.optLong("duration");
            durationValue = duration;
            // Incoming times are seconds and are multiplied by 1000; a missing value yields 0.
            startTime = jsonBody.optLong("startTime") * 1000;
            endTime = jsonBody.optLong("endTime") * 1000;
            steps = jsonBody.optInt("steps");
            calories = jsonBody.optInt("calories");
            lastFeedbackTime = jsonBody.optLong("lastFeedbackTime") * 1000;
            // The key is spelled "hasPendigFeedback" here and in toJson, so both sides must change
            // together.
            hasPendingFeedback = jsonBody.optBoolean("hasPendigFeedback", false);
            pendingRequestId = jsonBody.optString("pendingRequestId", null);

            dateInt = jsonBody.optString("dateInt", null);

            // insights (a.k.a messages)
            JSONArray labels = jsonBody.optJSONArray("insights");
            if (labels != null && labels.length() != 0) {
                for (int i = 0; i < labels.length(); i++) {
                    TextMessage textMessage = new TextMessage(labels.getJSONObject(i));
                    insights.add(textMessage);
                }
            }

            // calories for each minute in the event
            JSONObject minutebyMinute = jsonBody.optJSONObject("minuteByMinute");
            if (minutebyMinute != null && minutebyMinute.has("calories")) {
                JSONArray caloriesArray = minutebyMinute.getJSONArray("calories");
                if (caloriesArray.length() != 0) {
                    minuteCalories = new int[caloriesArray.length()];
                    boolean allZeros = true;
                    for (int i = 0; i < caloriesArray.length(); i++) {
                        int caloriesInsideArray = caloriesArray.getInt(i);
                        if (caloriesInsideArray != 0) {
                            allZeros = false;
                        }
                        minuteCalories[i] = caloriesInsideArray;
                    }
                    // An all-zero list is stored as null, so toJson then omits "minuteByMinute".
                    if (allZeros) {
                        minuteCalories = null;
                    }
                }
            }
            // sub events
            JSONArray subEventsArray = jsonBody.optJSONArray("subEvents");
            if (subEventsArray != null) {
                for (int i = 0; i < subEventsArray.length(); i++) {
                    // added to the beginning, so the stored order is the reverse of the json order
                    Event subEvent = EventFactory.create(context, subEventsArray.getJSONObject(i));
                    if (subEvent != null) {
                        // Null results from EventFactory, such as dailySummary or an unrecognised
                        // type, are skipped.
                        subEvents.add(0, subEvent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh object on each call. A JSONException partway returns whatever was written so
     * far.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            // Integer division drops the milliseconds; for example, 1500999 ms is written as 1500.
            jsonObject.put("startTime", startTime / 1000);
            jsonObject.put("endTime", endTime / 1000);
            jsonObject.put("duration", duration);
            jsonObject.put("steps", steps);
            jsonObject.put("calories", calories);
            jsonObject.put("lastFeedbackTime", lastFeedbackTime / 1000);
            jsonObject.put("hasPendigFeedback", hasPendingFeedback);
            // A null pendingRequestId or dateInt is omitted, since org.json removes a key put with
            // null.
            jsonObject.put("pendingRequestId", pendingRequestId);
            jsonObject.put("dateInt", dateInt);

            // insights
            if (insights != null && !insights.isEmpty()) {
                JSONArray insightsArray = new JSONArray();
                for (TextMessage insight : insights) {
                    JSONObject insightObject = new JSONObject();
                    // Only text and messageId are written for each insight.
                    insightObject.put("text", insight.text);
                    insightObject.put("messageId", insight.messageId);
                    insightsArray.put(insightObject);
                }
                jsonObject.put("insights", insightsArray);
            }

            // minute by minute calories
            if (minuteCalories != null && minuteCalories.length != 0) {
                JSONArray caloriesArray = new JSONArray();
                for (int i = 0; i < minuteCalories.length; i++) {
                    caloriesArray.put(minuteCalories[i]);
                }
                JSONObject minutebyMinute = new JSONObject();
                minutebyMinute.put("calories", caloriesArray);
                jsonObject.put("minuteByMinute", minutebyMinute);
            }

            //sub events
            if (subEvents != null && !subEvents.isEmpty()) {
                JSONArray eventsArray = new JSONArray();
                // Walking backwards undoes the reversed insert in the constructor, so sub-events
                // come out in their JSON order.
                for (int i = subEvents.size() - 1; i >= 0; i--) {
                    eventsArray.put(subEvents.get(i).toJson());
                }
                jsonObject.put("subEvents", eventsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * getKey gen a key to know if 2 events are the same.
     *
     * @return an event key.
     */
    private String getKey() {
        // Concatenates the start and end seconds, then "_" and the type. For example, 1000 s and
        // 2000 s with walking gives "10002000_walking".
        return String.valueOf(startTime / 1000) + String.valueOf(endTime / 1000) + "_" + type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Event)) {
            return false;
        }
        Event eventToCompare = (Event) obj;
        // The comparison ignores case and the sub-second part of the times.
        return eventToCompare.getKey().equalsIgnoreCase(getKey());
    }
}
