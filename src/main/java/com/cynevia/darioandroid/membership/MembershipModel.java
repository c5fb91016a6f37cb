package com.cynevia.darioandroid.membership;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.JsonUtils;
import com.cynevia.darioandroid.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents the domain model which will be exposed to the whole app for checking user features per
 * plan, some important values and would allow translation of some of the hooks into real links. The
 * model has several states some are mandatory and some are optional as listed below:
 *
 *
 * <ul>
 * <li>displayName (optional)</li>
 * <li>type (mandatory)</li>
 * <li>valid until (optional - meaning that a model could be created by base plan and some custom
 * or special features)</li>
 * <li>membership icon (mandatory)</li>
 * <li>membership hooks (like the ones listed in {@link MembershipFeatures} (mandatory)</li>
 * </ul>
 * <p>
 * The model is constructed of {@link MembershipFeatures}
 * <p>
 * It's created out of a combination of the membership features and some local features that can be
 * manipulated locally.
 */

public class MembershipModel {
    public static final String MEMBERSHIP_USER_PLAN_TYPE_FIREBASE_NODE = "membership_plan";
    public static final String MEMBERSHIP_USER_PLAN_EXPIRATION_TIME_FIREBASE_NODE = "expiration";
    public static final String MEMBERSHIP_USER_FEATURE_OVERRIDES_FIREBASE_NODE = "overrides";


    /**
     * The constructor overwrites this default. createEmptyModel passes null, so type can be null.
     */
    String type = "";
    /**
     * Null when the json never carried an expiration node. -1 when the value was empty or could
     * not be read.
     */
    Long expiration = null;
    MembershipFeatures features;

    /**
     * Constructor of membership model. the model receives some of it's values here and the ugpated
     * features are updated after the model is parsed.
     */
    private MembershipModel(String membershipType, String membershipDisplayName, int membershipIcon, Map<String, String> currentFeaturesMap, Map<String, String> allHooks) {
        setType(membershipType);
        setDisplayName(membershipDisplayName);
        setMembershipIcon(membershipIcon);
        features = new MembershipFeatures(allHooks);
        // The features object is new and empty, so every entry is copied even though overwriting
        // is off.
        features.update(currentFeaturesMap,false);

    }

    private void setType(String type) {
        this.type = type;
    }

    private void setExpiration(long expiration) {
        this.expiration = expiration;
    }


    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public String getType() {
        return type;
    }

    public MembershipFeatures getFeatures() {
        return features;
    }

    public Long getExpiration() {
        return expiration;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Updates this model by a live json object reference
     * @param jsonFromFirebase
     */
    public void parseUserFeatureIntoModel(@NonNull JsonObject jsonFromFirebase) {
        //expiration
        if (jsonFromFirebase.has(MEMBERSHIP_USER_PLAN_EXPIRATION_TIME_FIREBASE_NODE)) {
            long expirationTime = -1;
            JsonPrimitive expirationObject= jsonFromFirebase.getAsJsonPrimitive(MEMBERSHIP_USER_PLAN_EXPIRATION_TIME_FIREBASE_NODE);
            // An empty expiration sets -1 and returns early. Any overrides node in the same json
            // is then not applied.
            if(TextUtils.isEmpty(expirationObject.getAsString())){// if there is no value for  expirationObject or it is null;-1 will be used and the overrides are not read
                setExpiration(-1);
                return;
            }else{
                // A digit string is parsed as a long. A numeric string too big for a long is
                // logged and leaves -1. A boolean or other non-numeric string also leaves -1.
                if(expirationObject.isString()&&(StringUtils.isNumeric(expirationObject.getAsString()))) {
                    try {
                        expirationTime = Long.valueOf(expirationObject.getAsString());
                    } catch (NumberFormatException e) {
                        DarioUtils.logException("F%^&%^& YOU", e);
                    }
                }else if(expirationObject.isNumber()){
                    expirationTime = expirationObject.getAsLong();
                }
                setExpiration(expirationTime);
            }
        }//overrides

        if (jsonFromFirebase.has(MEMBERSHIP_USER_FEATURE_OVERRIDES_FIREBASE_NODE)) {
            LinkedHashMap<String, Object> jason = JsonUtils.jsonToMap(jsonFromFirebase.getAsJsonObject(MEMBERSHIP_USER_FEATURE_OVERRIDES_FIREBASE_NODE));
            // Overrides are user-specific, so they replace any plan value with the same key.
            features.update(DarioUtils.toStringMap(jason), true);
        }
    }

    public static String parseTypeFromJson(JsonObject jsonUser) {
        // Null both for a null json and for a json without the plan type node.
        String result = null;
        if(jsonUser==null){
            return  result;
        }
        if (jsonUser.has(MEMBERSHIP_USER_PLAN_TYPE_FIREBASE_NODE)) {
            JsonPrimitive typePlan = jsonUser.getAsJsonPrimitive(MEMBERSHIP_USER_PLAN_TYPE_FIREBASE_NODE);
            result = typePlan.getAsString();
        }
        return result;
    }

    public static MembershipModel create(String planKey, String displayName, int icon, Map<String, String> currentFeaturesMap, Map<String, Object> allHooks) {
        // Hook values are converted to strings before the features resolve links with them.
        return new MembershipModel(planKey, displayName, icon, currentFeaturesMap, DarioUtils.toStringMap(allHooks));
    }


    public int getIconId() {
        return mIconId;
    }

    private void setMembershipIcon(@IdRes int icon) {
        this.mIconId = icon;
    }

    private int mIconId;
    private String displayName;

    public static MembershipModel createEmptyModel() {
        // Null type and display name, icon 0 and empty maps. The features map exists, so every
        // lookup yields NOT_INITIALIZED instead of failing.
        return new MembershipModel(null, null, 0, new ArrayMap<String, String>(), new ArrayMap<String, String>());
    }
}
