/*
 * Event subtype that carries a list of location samples. The constructor reads them from the
 * "geolocation" JSON array, and toJson writes them back under the same key after the Event fields.
 */
package com.lorvivel.sync;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeolocationItemBase extends Event {
  private ArrayList<LocationSample> geolocations = new ArrayList<LocationSample>();

  public GeolocationItemBase(Context context, JSONObject json) {
    super(context, json);

    // A missing or non-array "geolocation" value leaves the list empty; an element that throws
    // JSONException is logged and skipped, so the rest still load.
    JSONArray jsonGeolocations = json.optJSONArray("geolocation");
    if (jsonGeolocations != null) {
      for (int i = 0; i < jsonGeolocations.length(); i++) {
        try {
          geolocations.add(LocationSample.fromJson(jsonGeolocations.getJSONObject(i)));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public final JSONObject toJson() {
    JSONObject json = super.toJson();

    // An empty list writes no key at all, so an item read without "geolocation" is written back
    // without one.
    if (geolocations.size() != 0) {
      JSONArray jsonGeolocations = new JSONArray();
      for (LocationSample sample : geolocations) {
        jsonGeolocations.put(sample.toJson());
      }
      try {
        json.put("geolocation", jsonGeolocations);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return json;
  }
}
