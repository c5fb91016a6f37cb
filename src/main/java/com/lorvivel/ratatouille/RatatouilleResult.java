package com.lorvivel.ratatouille;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one engine run yields, built by the engine from JSON: the events it detected and the
 * state to persist.
 */
public class RatatouilleResult {

    public final ArrayList<RatatouilleEvent> events = new ArrayList<>();
    public RatatouillePersistence persistence;

    /**
     * @param json {"events":[{"code","name","timestamp","confidence","metadata":{}}],"persistence":{}}
     */
    public RatatouilleResult(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        JSONArray eventsJson = result.optJSONArray("events");
        for (int i = 0; eventsJson != null && i < eventsJson.length(); i++) {
            JSONObject eventJson = eventsJson.getJSONObject(i);
            RatatouilleEvent event = new RatatouilleEvent(eventJson.optString("code", null));
            event.setTimestamp(eventJson.optLong("timestamp"));
            JSONObject metadata = eventJson.optJSONObject("metadata");
            if (metadata != null) {
                for (Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.addMetadata(key, metadata.get(key).toString());
                }
            }
            events.add(event);
        }
        JSONObject persistenceJson = result.optJSONObject("persistence");
        if (persistenceJson != null) {
            persistence = new RatatouillePersistence(persistenceJson);
        }
    }
}
