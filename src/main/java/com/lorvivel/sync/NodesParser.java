/*
 * Turns a response's nodes array into Node objects, each read from the element's inner node
 * object.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NodesParser extends ResponseParser {
	public ArrayList<Node> nodes;

	@Override
	public final void parse(String response, int requestCode) {
		try {
			// Reset on each call; a missing nodes key gives an empty list.
			this.nodes = new ArrayList();
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("nodes")) {
				JSONArray itemsArray = jsonObject.getJSONArray("nodes");
				int length = itemsArray.length();
				for (int i = 0; i < length; i++) {
					Node node = new Node();
					// An element without node throws, setting success false; nodes keeps the ones
					// parsed before it.
					node.populateFromJson(itemsArray.getJSONObject(i).getJSONObject("node"));
					this.nodes.add(node);
				}
			}
		} catch (JSONException e) {
			this.success = false;
			e.printStackTrace();
		}
	}
}
