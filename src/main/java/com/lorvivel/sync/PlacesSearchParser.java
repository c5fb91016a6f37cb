/*
 * Parses a place search response into location-type Nodes, each with coordinates and a static map
 * image, plus a matching GooglePlace summary per result.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds parallel lists: each result adds one Node and one GooglePlace at the same index.
 */
public final class PlacesSearchParser extends ResponseParser {
	/**
	 * Set up once, so repeated parse calls on one object append rather than replace.
	 */
	public ArrayList<Node> places = new ArrayList();
	public ArrayList<GooglePlace> placeSummaries = new ArrayList();
	public String htmlAttributions;
	public String nextPageToken;
	public String status;

	@Override
	public final void parse(String response, int requestCode) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// optString without a fallback gives an empty string for absent keys;
			// html_attributions keeps the text form of its value.
			this.status = jsonObject.optString("status");
			this.htmlAttributions = jsonObject.optString("html_attributions");
			this.nextPageToken = jsonObject.optString("next_page_token");
			JSONArray results = jsonObject.getJSONArray("results");
			int length = results.length();
			for (int i = 0; i < length; i++) {
				Node place = new Node();
				JSONObject result = results.getJSONObject(i);
				place.vendor = "location";
				place.name = result.optString("name");
				// The required id, reference and both coordinates are read before either list is
				// added to, so a missing one stops the loop with both lists the same length.
				place.googlePlaceId = result.getString("id");
				// The Node keeps null for a missing vicinity, while the summary gets an empty
				// string.
				place.formattedAddress = result.optString("vicinity", null);
				place.description = result.getString("reference");
				place.vendor = "location";
				place.nodeType = "location";
				double lng = result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				double lat = result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
				place.image = StaticMapUrls.buildStaticMapUrl(lat, lng);
				place.synced = false;
				LocationSample ls = new LocationSample();
				ls.longitude = lng;
				ls.latitude = lat;
				place.location = ls;
				this.places.add(place);
				GooglePlace summary = new GooglePlace();
				summary.formattedAddress = result.optString("vicinity");
				summary.name = result.optString("name");
				summary.googleId = result.getString("id");
				summary.lat = lat;
				summary.lon = lng;
				this.placeSummaries.add(summary);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
