/*
 * Wraps a detected event together with its event definition and the node it names, and converts
 * the bundle to JSON. The constructor looks up the definition by the event's name and, when the
 * event's type is non-empty, looks up the node by that lorvivel id. A null event or a missing
 * definition makes the constructor throw. metadataToJson and parseMetadata convert attribute data
 * to and from JSON, and toJson nests the event fields, the definition and the node under separate
 * keys.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.sdk.object.EventDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WrappedActionEventResponse
{
	public DetectedEvent response;
	public EventDefinition eventDefinition;
	public Node node;

	/**
	 * Leaves all three fields null, so response must be set before toJson or metadataToJson is
	 * called.
	 */
	public WrappedActionEventResponse() {

	}

	public WrappedActionEventResponse(Context context, DetectedEvent response)
			throws IllegalArgumentException {
		this.response = response;
		if (this.response == null) {
			throw new IllegalArgumentException("an attemp to construct "
					+ "WrappedActionEventResponse with a null ActionEventResponse reference!");
		}
		String eventCode = this.response.name;
		eventDefinition = EventDefinitionTableHandler.getInstance().getEventDefinition(context,  eventCode);
		if (eventDefinition == null) {
			throw new IllegalArgumentException("did not found EventDefinition for event code: "
					+ eventCode);
		}
		// response.type is used as the node's lorvivel id.
		String nodeId = response.type;
		if (!TextUtils.isEmpty(nodeId)) {
			// The returned instance is not kept; only the result of the static lookup is stored.
			NodeTableHandler.getInstance(context);
			this.node = NodeTableHandler.getNodeByLorvivelId(context, nodeId);
		}
	}

	public final JSONObject metadataToJson() {
		Map<String, Object> metadata = response.attributes;
		if (metadata != null) {
			JSONObject metadataJson = new JSONObject();
			for (Map.Entry<String, Object> metadataItem : metadata.entrySet()) {
				String key = metadataItem.getKey();
				Object value = metadataItem.getValue();
				try {
					// Only the first level of nested maps is copied into a JSONObject; their inner
					// values are put as they are.
					if (value instanceof Map) {
						Map value2 = (Map)value;
						JSONObject value2Object = new JSONObject();
						for (Iterator localIterator2 = value2
								.entrySet().iterator(); localIterator2
								.hasNext();) {
							Map.Entry me = (Map.Entry)localIterator2.next();
							value2Object.put((String)me.getKey(), me.getValue());
						}
						metadataJson.put(key, value2Object);
					} else {
						metadataJson.put(key, value);
					}
				} catch (JSONException e) {
					// A single failed put drops all the metadata and returns an empty object.
					e.printStackTrace();
					return new JSONObject();
				}
			}        
			return metadataJson;

		}
		// Null attributes give an empty object.
		return new JSONObject();
	}

	/**
	 * Reads each top-level key of a JSON object string into a new map, using getString for the
	 * values. A value that fails to read is printed and skipped, and an unparsable string gives an
	 * empty map.
	 */
	public static Map<String, Object> parseMetadata(String metadataStr) {
		Map<String, Object> metadata = new HashMap<String, Object>();
		try {
			JSONObject metadataJson = new JSONObject(metadataStr);
			Iterator<String>  itr = metadataJson.keys();
			while (itr.hasNext()) {
				String next = itr.next();
				try {
					Object obj = metadataJson.getString(next);
					if (obj instanceof JSONObject) {
						JSONObject tmp = (JSONObject)obj;
						Map<String, Object> tmpMap = new HashMap<String, Object>();
						Iterator<String> tmpItr = tmp.keys();
						while (itr.hasNext()) {
							String next2 = tmpItr.next();
							tmpMap.put(next2, tmp.get(next2));
						}
						metadata.put(next, tmpMap);
					} else {
						metadata.put(next, obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return metadata;
	}

	/**
	 * The two try blocks are separate, so a failure while writing the event fields still lets the
	 * definition and node be added.
	 */
	public final JSONObject toJson() {
		JSONObject eventResponse = new JSONObject();
		JSONObject actionEventResponseJson = new JSONObject();
		try {

			// Fields go under different key names: value under "confidence", unit under "name" and
			// type under "nodeId".
			actionEventResponseJson.put("timeStamp", this.response.timestamp);
			actionEventResponseJson.put("eventCode", this.response.name);

			actionEventResponseJson.put("confidence", this.response.value);
			actionEventResponseJson.put("name", this.response.unit);
			actionEventResponseJson.put("nodeId", this.response.type);
			actionEventResponseJson.put("metadata", this.response.attributes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			eventResponse.put("actionEventResponse", actionEventResponseJson);
			eventResponse.put("eventDefinition", this.eventDefinition.toJson());
			// The node is written only when the constructor's lookup found one.
			if (node != null) {
				eventResponse.put("node", node.toJson());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return eventResponse;
	}
}
