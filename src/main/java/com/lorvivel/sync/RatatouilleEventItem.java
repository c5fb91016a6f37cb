/*
 * Event subtype that adds one eventDefinitionId string, read with optString and written back in
 * toJson after the Event fields.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class RatatouilleEventItem extends Event {

  public RatatouilleEventItem() {
    super();
    // Only the no-argument constructor sets this type; the JSON constructor keeps the type as
    // Event set it.
    type = "ratatouill_event";
  }

  public RatatouilleEventItem(Context context, JSONObject jsonObject) {
    super(context, jsonObject);

    eventDefinitionId = jsonObject.optString("eventDefinitionId");
  }

  @Override
  public final JSONObject toJson() {
    JSONObject jsonObject = super.toJson();

    try {
      jsonObject.put("eventDefinitionId", eventDefinitionId);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject;
  }

  public String eventDefinitionId;
}
