/*
 * Models a synced node, such as a device or a location, with network, vendor, label, location and
 * contact fields, and converts it to and from JSON. populateFromJson overwrites the fields it
 * reads and leaves unread ones such as enabled, rank, the counters, description, capabilities and
 * the status values untouched. toJson first rebuilds a location node's name from its labels and
 * then writes the fields out. Equality rests on lorvivelId, and the PlaceInfo labels drive the
 * label getters and hasLabel.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import com.lorvivel.resources.device.Capability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Node is a node record synced as JSON. populateFromJson and toJson map its fields to snake_case
 * keys. createdAt is kept in milliseconds here and sent in seconds.
 */
public class Node {

    private final String tag = Node.class.getSimpleName();
    public boolean enabled;
    public String ip;
    public String mac;
    public String netbiosName;
    public String oauthUrl;
    public String serialNumber;
    public String manufacturerName;
    public String vendor;

    public ArrayList<Capability> capabilities;
    public int deviceId;

    public int communicationType;

    /**
     * Read with a default of false and always written back.
     */
    public boolean pending = false;

    public String lorvivelId;

    public String nodeType;

    public String name;
    public String nodeAlias;
    /**
     * This default holds only until populateFromJson runs, which sets it to null when "visibility"
     * is absent.
     */
    public String visibility = "private";

    public String type;

    public ArrayList<PlaceInfo> labels;
    public String googlePlaceId;
    /**
     * Starts at -1; no JSON key reads or writes it here.
     */
    public int rank = -1;
    public int page;
    public boolean isMe;

    /**
     * Replaced by a new sample on each parse, with 0 for a missing lat or lon.
     */
    public LocationSample location = new LocationSample();
    public int counterZ = 0;
    public int counterA = 0;
    public int counterB = 0;
    public int counterC = 0;

    public String description;
    
    /**
     * Reset to true by every populateFromJson.
     */
    public boolean synced = true;

    public String deviceContactId;
    public String image;

    public boolean needAuth;
    
    public long createdAt;

    /**
     * Replaced by a fresh list on each parse, which stays empty when "related_nodes" is absent.
     */
    public ArrayList<String> relatedNodes = new ArrayList<String>();
    public ContactData contactDetails;


    /**
     * Goes through the string form so that both overloads share one parser.
     */
    public final void populateFromJson(JSONObject json) {
        populateFromJson(json.toString());
    }

    /**
     * Any JSONException ends parsing silently; fields already assigned in this call keep their new
     * values and the rest keep their old ones.
     */
    public final void populateFromJson(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            this.primaryPhone = getStringOrNull(json, "primary_phone");
            this.nodeAlias = getStringOrNull(json, "node_alias");
            this.name = getStringOrNull(json, "name");
            this.ip = getStringOrNull(json, "ip");
            this.mac = getStringOrNull(json, "mac");
            this.vendor = getStringOrNull(json, "vendor");
            this.serialNumber = getStringOrNull(json, "serial_number");
            this.visibility = getStringOrNull(json, "visibility");
            this.pending = json.optBoolean("pending", false);
            this.nodeType = getStringOrNull(json, "node_type");
            this.manufacturerName = getStringOrNull(json, "manufacturer_name");
            this.netbiosName = getStringOrNull(json, "netbios_name");
            this.oauthUrl = getStringOrNull(json, "oauth_url");
            this.lorvivelId = getStringOrNull(json, "lorvivel_id");
            // optInt yields 0 when the key is missing or not numeric, as it does for device_id and
            // page.
            this.communicationType = json.optInt("communication_type");
            this.deviceId = json.optInt("device_id");
            this.page = json.optInt("page");
            this.image = getStringOrNull(json, "image");
            this.synced = true;
            this.deviceContactId = getStringOrNull(json, "device_contact_id");
            this.needAuth = json.optBoolean("need_auth", false);
            // Unlike getStringOrNull, optString gives an empty string rather than null when "type"
            // is absent.
            this.type = json.optString("type");
            // Seconds become milliseconds; for example, 1500 becomes 1500000. toJson divides by
            // 1000 again, dropping any sub-second remainder.
            this.createdAt = json.optLong("created_at", 0) * 1000;
            this.isMe = json.optBoolean("is_me", false);

            this.googlePlaceId = getStringOrNull(json, "google_place_id");
            
            // The has() guards keep a missing coordinate at 0 rather than the NaN that optDouble
            // returns for an absent key.
            double lon = 0;
            if (json.has("lon"))
            	lon = json.optDouble("lon");
            double lat = 0;
            if (json.has("lat"))
            	lat = json.optDouble("lat");
            
            LocationSample loc = new LocationSample();
            loc.latitude = lat;
            loc.longitude = lon;
            location = loc;
            relatedNodes = new ArrayList<String>();
            JSONArray relatedNodesJSon = json.optJSONArray("related_nodes");
            if (relatedNodesJSon != null) {
            	for (int i = 0; i < relatedNodesJSon.length(); i++)
            		relatedNodes.add(relatedNodesJSon.getString(i));
            }
            
            // labels is reassigned only when "_labels" holds an array; otherwise the list from
            // earlier stays in place.
            if (json.has("_labels")) {
            	JSONArray labelsJSon = json.optJSONArray("_labels");
            	if (labelsJSon != null) {
            		labels = new ArrayList<PlaceInfo>();
            		for (int i = 0; i < labelsJSon.length(); i++) {
            			JSONObject labelJSon = labelsJSon.getJSONObject(i);

            			PlaceInfo labelInfo = PlaceInfo.fromJson(labelJSon.toString());
            			labels.add(labelInfo);
            		}
            	}
            }
            
            // Like labels, contactDetails keeps its earlier value when "contact_details" is
            // absent.
            JSONObject contactDetailsJSon = json.optJSONObject("contact_details");
            if (contactDetailsJSon != null)
            	contactDetails = ContactData.fromJson(contactDetailsJSon);

            formattedAddress = getStringOrNull(json, "formattedAddress");
            relatedUserId = getStringOrNull(json, "related_user_id");
            address = getStringOrNull(json, "address");
        } catch (JSONException e) {
        }
    }
    
    /**
     * Returns null for an absent key or a JSON null, so the literal string "null" never reaches a
     * field.
     */
    private static String getStringOrNull(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            return json.optString(key, null);
        }
        return null;
    }
    
    /**
     * Serialising a location node can change its name field, because updateNameFromLabels runs
     * first. A JSONException stops writing, and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();

        try {
            updateNameFromLabels();
            // Keys whose value is null are left out, because JSONObject.put with a null value
            // removes the key.
            data.put("primary_phone", this.primaryPhone);
            // lorvivel_id is written only when it is non-empty.
            if (lorvivelId != null && !lorvivelId.isEmpty())
                data.put("lorvivel_id", this.lorvivelId);
            data.put("pending", this.pending);
            data.put("node_alias", nodeAlias);
            data.put("name", this.name);
            data.put("ip", this.ip);
            // A null or empty mac is omitted.
            String ref = mac;
            if (!TextUtils.isEmpty(ref)) {
                data.put("mac", this.mac);
            }
            data.put("vendor", this.vendor);
            data.put("serial_number", this.serialNumber);
            data.put("visibility", this.visibility);
            // Each coordinate is checked on its own, and a NaN one is left out.
            Double tmpLat = location.longitude;
            if (!Double.isNaN(tmpLat)) {
                data.put("lon", location.longitude);
            }
            tmpLat = location.latitude;
            if (!Double.isNaN(tmpLat)) {
                data.put("lat", location.latitude);
            }
            
            data.put("communication_type", this.communicationType);
            data.put("device_id", this.deviceId);
            data.put("node_type", this.nodeType);
            data.put("type", this.type);
            data.put("need_auth", this.needAuth);
            if (this.googlePlaceId != null)
            	data.put("google_place_id", this.googlePlaceId);
            // Written as an array whenever the list is non-null, even when it is empty.
            if (this.relatedNodes != null) {
            	JSONArray relatedNodesJSon = new JSONArray();
            	for (String relatedNode : this.relatedNodes)
            		relatedNodesJSon.put(relatedNode);
            	data.put("related_nodes", relatedNodesJSon);
            }
            
            // "_labels" is written only when at least one label exists.
            if (this.labels != null && !this.labels.isEmpty()) {
            	JSONArray labelsJSon = new JSONArray();
            	for (int i = 0; i < this.labels.size(); i++) {
            		labelsJSon.put(this.labels.get(i).toJson());
            	}
            	data.put("_labels", labelsJSon);
            }
            
            data.put("is_me", this.isMe);
            data.put("netbios_name", this.netbiosName);
            data.put("manufacturer_name", this.manufacturerName);
            data.put("page", this.page);
            // Only image strings containing "http" are sent, and they go under both "image" and
            // "remote_image_url".
            if (this.image != null && this.image.contains("http")) {
                data.put("image", this.image);
                data.put("remote_image_url", this.image);
            }
            data.put("created_at", this.createdAt/1000);
            if (this.contactDetails != null) {
            	data.put("contact_details", this.contactDetails.toJson());
            }
            data.put("formattedAddress", this.formattedAddress);
            data.put("related_user_id", this.relatedUserId);
            data.put("device_contact_id", this.deviceContactId);
            data.put("address", this.address);
        } catch (JSONException e) {
        	
        }
        return data;
    }

    /**
     * These status and server values are neither parsed nor written by this class's JSON methods.
     */
    public int status;
    public int serverStatus;
    public int serverResponseCode;
    public int serverResponseTimestamp;
    public int serverLastUpdate;

    public String primaryPhone;
    public String formattedAddress;
    public String relatedUserId;
    public String address;
    
    /**
     * When the other node has a lorvivelId, nodes match on it ignoring case. Otherwise this falls
     * back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Node) {
            Node otherNode = (Node) o;
            if (otherNode.lorvivelId == null) return super.equals(o);
            // When this node's lorvivelId is null, equalsIgnoreCase returns false.
            return otherNode.lorvivelId.equalsIgnoreCase(lorvivelId);
        }
        return super.equals(o);
    }
    
    /**
     * A null nodeType gives false. The same holds for isDevice.
     */
    public final boolean isLocation() {
    	return "location".equalsIgnoreCase(nodeType);
    }
    
    public final boolean isDevice() {
    	return "device".equalsIgnoreCase(nodeType);
    }
    
    /**
     * Returns the value of the label that PlaceInfo.highestPriority picks, or null when there are
     * no labels; getLabelType does the same with displayName.
     */
    public final String getLabelName() {
    	if (labels != null && !labels.isEmpty())
    		return PlaceInfo.highestPriority(labels).value;
    	else
    		return null;
    }
    
    public final String getLabelType() {
    	if (labels != null && !labels.isEmpty())
    		return PlaceInfo.highestPriority(labels).displayName;
    	else
    		return null;
    }
    
    /**
     * Boxed so that a missing location gives null; NaN coordinates pass through unchanged.
     */
    public final Double getLatitude() {
    	if (location != null)
    		return location.latitude;
    	else
    		return null;
    }
    
    public final Double getLongitude() {
    	if (location != null)
    		return location.longitude;
    	else
    		return null;
    }
    
    /**
     * Compares the query with each label's value, ignoring case; a null or empty query gives
     * false.
     */
    public final boolean hasLabel(String label) {
    	if (labels == null || labels.isEmpty() || TextUtils.isEmpty(label)) return false;
    	for (PlaceInfo placeInfo : labels) {
			if (label.equalsIgnoreCase(placeInfo.value))
				return true;
		}
    	return false;
    }
    
    /**
     * True only for a device node whose type is "wifi" and whose vendor is "connected", both
     * compared ignoring case.
     */
    public final boolean isConnectedWifi() {
    	if (isDevice() && this.type != null && this.type.equalsIgnoreCase("wifi")) {
    		if (this.vendor != null && this.vendor.equalsIgnoreCase("connected"))
    			return true;
    	}
    	
    	return false;
    }

    /**
     * For a location node, builds the name from its "home" and "work" labels.
     */
    private void updateNameFromLabels() {
        if (!isLocation()) {
            return;
        }
        ArrayList<PlaceInfo> labels = this.labels;
        String customName = "";

        if (labels == null || labels.isEmpty()) {
            return;
        }

        // Joins the matching display names with ", " in list order. For example, labels Home, Gym,
        // Work give "Home, Work". If no label matches, name is left unchanged.
        for (int i = 0; i < labels.size(); ++i) {
            if (labels.get(i).displayName.equalsIgnoreCase("home")
                    || labels.get(i).displayName.equalsIgnoreCase("work")) {
                customName += (TextUtils.isEmpty(customName) ? "" : ", ") + labels.get(i).displayName;
            }
        }

        if (!TextUtils.isEmpty(customName)) {
            this.name = customName;
        }
    }
}
