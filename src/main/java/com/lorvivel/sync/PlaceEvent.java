/*
 * Turns a place event to JSON and back, holding coordinates, a stored node, a Google place and a
 * contact guess. The JSON constructor reads only the first entry of the "geolocation" array, looks
 * the node up in the local node table, then calls getKey. getKey fills the flat name, address,
 * image and coordinate fields from the node if it was found, or else from the place. toJson writes
 * the same one-entry array shape back, so an event read and written again keeps its geolocation
 * layout.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place event. Its location fields come from the stored node matching lorvivelId if there is one,
 * otherwise from the Google place.
 */
public class PlaceEvent extends Event {
    public Node node;
    public String lorvivelId;
    public String nodeName;
    public String imageUrl;
    public int minutesWalk;
    /**
     * Read with a default of false, and written to JSON only when true, so a false value leaves
     * the key out.
     */
    public boolean calculatedOnClient = false;
    public GooglePlace place;
    public GoogleContactRef guess;
    public String placeName;
    public String photoReference;
    public String placeGoogleId;
    public String formattedAddress;
    public String customName;
    /**
     * Both coordinates stay 0 when no node, place or "lon"/"lat" value supplies them.
     */
    public double longitude = 0;
    public double latitude = 0;

    @Override
    public JSONObject toJson() {
        JSONObject event = super.toJson();

        try {
            event.put("minutesWalk", minutesWalk);
            // One geolocation object goes into a single-element array, the shape the constructor
            // reads back at index 0.
            JSONObject geolocationsObject = new JSONObject();
            geolocationsObject.put("lon", longitude);
            geolocationsObject.put("lat", latitude);
            JSONObject nodeJson = new JSONObject();
            // org.json drops a key when put gets a null value, so a null nodeName leaves "name"
            // out of the node entry.
            nodeJson.put("name", nodeName);
            nodeJson.put("lorvivelId", lorvivelId);
            JSONArray geolocationsArray = new JSONArray();

            if (place != null)
                geolocationsObject.put("place", place.toJson());
            // The node entry is written only when lorvivelId is non-empty.
            if (lorvivelId != null && !lorvivelId.isEmpty())
                geolocationsObject.put("node", nodeJson);
            if (guess != null)
                geolocationsObject.put("guess", guess.toJson());
            geolocationsArray.put(geolocationsObject);
            event.put("geolocation", geolocationsArray);

            if (calculatedOnClient)
                event.put("calculatedOnClient", calculatedOnClient);
        } catch (JSONException jsonException) {
            // On a JSON error the stack trace is printed and the partly filled event is still
            // returned.
            jsonException.printStackTrace();
        }
        return event;
    }

    public PlaceEvent() {
        type = "place";
    }

    public PlaceEvent(Context context, JSONObject event) {
        super(context, event);
        try {
            calculatedOnClient = event.optBoolean("calculatedOnClient", false);
            minutesWalk = event.optInt("minutesWalk", 0);
            JSONArray geolocationsArray = event.optJSONArray("geolocation");
            // A missing or empty array leaves every location field at its default, and any further
            // entries are ignored.
            if (geolocationsArray != null && geolocationsArray.length() != 0) {
                longitude = geolocationsArray.getJSONObject(0).optDouble("lon", 0);
                latitude = geolocationsArray.getJSONObject(0).optDouble("lat", 0);
                JSONObject placeJsonObject = geolocationsArray.getJSONObject(0).optJSONObject("place");
                if (placeJsonObject != null) {
                    GooglePlace googlePlace = new GooglePlace();
                    googlePlace.name = placeJsonObject.optString("name");
                    googlePlace.photoReference = placeJsonObject.optString("photoReference");
                    googlePlace.googleId = placeJsonObject.optString("googleId");
                    googlePlace.formattedAddress = placeJsonObject.optString("formattedAddress");
                    googlePlace.customName = placeJsonObject.optString("customName");
                    googlePlace.lon = placeJsonObject.optDouble("lon", 0);
                    googlePlace.lat = placeJsonObject.optDouble("lat", 0);
                    this.place = googlePlace;
                }

                JSONObject nodeJsonObject = geolocationsArray.getJSONObject(0).optJSONObject("node");
                if (nodeJsonObject != null) {
                    // Accepts both lorvivel_id and lorvivelId, trying the snake-case key first.
                    this.lorvivelId = nodeJsonObject.optString("lorvivel_id", null);
                    if (this.lorvivelId == null)
                        this.lorvivelId = nodeJsonObject.optString("lorvivelId", null);
                    // The handler instance is set up before the static lookup below uses it.
                    NodeTableHandler.getInstance(context);
                    this.node = NodeTableHandler.getNodeByLorvivelId(context, this.lorvivelId);
                    if (this.node != null) {
                        nodeName = node.name;
                    }

                    String image = nodeJsonObject.optString("image", null);
                    // Only a value containing "http" is kept, and getKey overwrites it with the
                    // node's image when a node was found.
                    if (image != null && image.contains("http"))
                        imageUrl = image;
                }
                JSONObject guessJsonObject = geolocationsArray.getJSONObject(0).optJSONObject("guess");
                if (guessJsonObject != null) {
                    GoogleContactRef googleContact = new GoogleContactRef();
                    googleContact.googleId = guessJsonObject.optString("googleId", null);
                    googleContact.reference = guessJsonObject.optString("reference", null);
                    googleContact.displayName = guessJsonObject.optString("name", null);
                    guess = googleContact;
                }
            }
            // Example: JSON with lon 2.3, a node id that matches a stored node, and a place ends
            // up with the node's coordinates. With no matching node it gets the place's
            // coordinates and a null lorvivelId, and with neither it keeps 2.3. A JSONException
            // above skips this call.
            getKey();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    // Fills the location fields from the stored node, or else from the Google place
    public final void getKey() {
        // The node takes precedence even when a place is set, but this.place is kept, so toJson
        // still writes the place entry.
        if (this.node != null) {
            this.longitude = node.getLongitude();
            this.latitude = node.getLatitude();
            placeName = null;
            photoReference = null;
            placeGoogleId = null;
            formattedAddress = null;
            customName = null;
            lorvivelId = node.lorvivelId;
            nodeName = node.name;
            imageUrl = node.image;

        } else if (this.place != null) {
            placeName = this.place.name;
            photoReference = this.place.photoReference;
            placeGoogleId = this.place.googleId;
            formattedAddress = this.place.formattedAddress;
            customName = this.place.customName;
            longitude = this.place.lon;
            latitude = this.place.lat;
            // Clearing lorvivelId means toJson writes no node entry for a place-only event.
            lorvivelId = null;
            nodeName = null;
            imageUrl = null;
        }
    }

    /**
     * Builds a Location from whatever coordinates getKey or the JSON last left, 0 for any that
     * were never set.
     */
    public final Location toLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Re-running getKey means a stored node still overrides the new place's flat fields and
     * coordinates.
     */
    public final void setPlace(GooglePlace place) {
        this.place = place;
        getKey();
    }
}
