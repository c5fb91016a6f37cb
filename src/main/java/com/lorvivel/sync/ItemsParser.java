/*
 * Turns a response's items array into PlaceInfo objects, passing each element's JSON text to
 * PlaceInfo.fromJson.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemsParser extends ResponseParser {
	public ArrayList<PlaceInfo> items;

	@Override
	public final void parse(String response, int requestCode) {
		try {
			// Reset on each call, so a response without items gives an empty list; malformed input
			// sets success false and keeps what was parsed.
			this.items = new ArrayList();
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("items")) {
				JSONArray itemsArray = jsonObject.getJSONArray("items");
				int length = itemsArray.length();
				for (int i = 0; i < length; i++) {
					PlaceInfo item = PlaceInfo.fromJson(itemsArray.getJSONObject(i).toString());
					this.items.add(item);
				}
			}
		} catch (JSONException e) {
			this.success = false;
			e.printStackTrace();
		}
	}
}
