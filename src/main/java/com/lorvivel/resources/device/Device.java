package com.lorvivel.resources.device;

import com.lorvivel.sync.ContactGroupData;
import com.lorvivel.sync.ContactGroupInfo;
import com.lorvivel.sync.ContactSyncData;
import com.lorvivel.sync.Node;
import com.lorvivel.sync.PlaceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A kind of device or service the user can connect (e.g. a wearable): id, name, type, vendor,
 * image, capabilities and labels, with the actions, events and triggers it offers.
 */
public class Device {

    private final int id;
    private final String name;
    private final String type;
    private final String vendor;
    private final String image;
    private final ArrayList<Capability> capabilities;
    private final ArrayList<PlaceInfo> labels;
    public ArrayList<ContactSyncData> actions = new ArrayList<>();
    public ArrayList<ContactGroupInfo> events = new ArrayList<>();
    public ArrayList<ContactGroupData> triggers = new ArrayList<>();

    public Device(int id, String name, String type, String vendor, String image,
                  ArrayList<Capability> capabilities, ArrayList<PlaceInfo> labels) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.vendor = vendor;
        this.image = image;
        this.capabilities = capabilities == null ? new ArrayList<Capability>() : capabilities;
        this.labels = labels == null ? new ArrayList<PlaceInfo>() : labels;
    }

    public static Device fromJson(JSONObject json) {
        ArrayList<Capability> capabilities = new ArrayList<>();
        JSONArray capabilitiesJson = json.optJSONArray("capabilities");
        for (int i = 0; capabilitiesJson != null && i < capabilitiesJson.length(); i++) {
            JSONObject capability = capabilitiesJson.optJSONObject(i);
            if (capability != null) {
                capabilities.add(Capability.fromJson(capability));
            }
        }
        ArrayList<PlaceInfo> labels = new ArrayList<>();
        JSONArray labelsJson = json.optJSONArray("labels");
        for (int i = 0; labelsJson != null && i < labelsJson.length(); i++) {
            labels.add(PlaceInfo.fromJson(String.valueOf(labelsJson.opt(i))));
        }
        return new Device(json.optInt("id"), json.optString("name", null), json.optString("type", null),
                json.optString("vendor", null), json.optString("image", null), capabilities, labels);
    }

    /**
     * @return a device node of this kind, for the pickers
     */
    public Node toNode() {
        Node node = new Node();
        node.deviceId = id;
        node.name = name;
        node.type = type;
        node.nodeType = "device";
        node.vendor = vendor;
        node.image = image;
        node.capabilities = capabilities;
        node.labels = labels;
        return node;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVendor() {
        return vendor;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Capability> getCapabilities() {
        return capabilities;
    }

    public ArrayList<PlaceInfo> getLabels() {
        return labels;
    }
}
