package com.cynevia.darioandroid.membership;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.JsonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a membership type that is constructed out of a region and the actual
 * {@link MembershipFeatures} object that represents features and properties for
 * the conversion and mapping of values to real values. Each type contains its own region code to
 * membership features map.
 */
class MembershipPlan{

    /**
     * FIREBASE KEYS
     */

    public static final String MEMBERSHIP_TYPE_DISPLAY_NAME_FIREBASE_NODE_KEY = "display_name";
    public static final String MEMBERSHIP_TYPE_MEMBERHIP_ICON_FIREBASE_NODE_KEY = "membership_icon";


    public static final String DEFAULT_REGION="ROW";

    private Map<String, MembershipFeatures> mRegionToFeatureMap = new HashMap<>();
    private String mDisplayName;

    private String iconType;


    private MembershipPlan() {    }

    /**
     * Utility constructor method for parsing json features to its members.
     *
     * @param jsonMemberships
     *         The membership types member <code>json</code> object node.
     * @return the constructed {@link MembershipPlan} object.
     */
    static MembershipPlan parseJson(JsonObject jsonMemberships,Map<String,String> allHooks) {
        MembershipPlan membershipPlan = new MembershipPlan();
        // Works on a copy so that removing keys below leaves the caller's json untouched.
        JsonObject deepCopy = JsonUtils.deepCopy(jsonMemberships, JsonObject.class);

        if (deepCopy.has(MEMBERSHIP_TYPE_DISPLAY_NAME_FIREBASE_NODE_KEY)) {
            membershipPlan.setDisplayName(deepCopy.getAsJsonPrimitive(MEMBERSHIP_TYPE_DISPLAY_NAME_FIREBASE_NODE_KEY).getAsString());
            // Both known non-region keys are removed so the loop below sees only region entries.
            deepCopy.remove(MEMBERSHIP_TYPE_DISPLAY_NAME_FIREBASE_NODE_KEY);
        }
        if (deepCopy.has(MEMBERSHIP_TYPE_MEMBERHIP_ICON_FIREBASE_NODE_KEY)) {
            membershipPlan.setMembershipIconType(deepCopy.getAsJsonPrimitive(MEMBERSHIP_TYPE_MEMBERHIP_ICON_FIREBASE_NODE_KEY).getAsString());
            deepCopy.remove(MEMBERSHIP_TYPE_MEMBERHIP_ICON_FIREBASE_NODE_KEY);
        }

        Map<String, MembershipFeatures> mapOfFeatures = new HashMap<>();
        Set<Map.Entry<String, JsonElement>> entrySet = deepCopy.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement value = entry.getValue();
            // if it isn't a json object then it isn't a feature item.
            if (value.isJsonObject()) {
                LinkedHashMap<String, Object> allFeatures = JsonUtils.jsonToMap((JsonObject) value);
                // Each region gets its own features object holding its own copy of the hooks.
                MembershipFeatures membershipFeatures = new MembershipFeatures(allHooks);
                membershipFeatures.update(DarioUtils.toStringMap(allFeatures), true);
                // Keyed by region code, for example DEFAULT_REGION "ROW".
                mapOfFeatures.put(entry.getKey(),membershipFeatures);
            }
        }

        membershipPlan.setRegionToFeatureMap(mapOfFeatures);
        return membershipPlan;
    }

    private void setMembershipIconType(String iconType) {
        this.iconType = iconType;
    }

    private void setRegionToFeatureMap(Map<String, MembershipFeatures> map) {
        // Replaces any earlier regions entirely. The features objects themselves are shared with
        // the given map, not copied.
        mRegionToFeatureMap.clear();
        for (Map.Entry<String, MembershipFeatures> e : map.entrySet())
        {
            mRegionToFeatureMap.put(e.getKey(),e.getValue());
        }
    }

    private void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    public MembershipFeatures getPlanFeatures(String regionCode) {
        // Null for a region code that had no object node in the json.
        return mRegionToFeatureMap.get(regionCode);
    }

    public MembershipFeatures getDefaultFeaturesForPlan(){
        // Null when the plan json had no "ROW" entry.
        return mRegionToFeatureMap.get(DEFAULT_REGION);
    }


    public String getIconType() {
        return iconType;
    }
}
