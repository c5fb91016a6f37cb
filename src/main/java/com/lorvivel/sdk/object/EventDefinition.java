package com.lorvivel.sdk.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the server can detect: its name and code, texts, timespans, the permissions it needs,
 * its predefined params (e.g. a place label) and its params.
 */
public class EventDefinition {

    public String mName;
    public String mCode;
    public String mLorvivelId;
    public String mDisplayName;
    public String mDescription;
    public String mEventType;
    public String mParentEventLorvivelId;
    public String mDefaultNotificationText;
    public String mPushNotificationText;
    public String mThirdBodyNotificationText;
    public int mRelevancyTimespan;
    public int mDuplicationAvoidenceTimespan;
    public ArrayList<Permission> mAssociatedPermissions;
    public JSONObject mPredefinedParams = new JSONObject();
    public ArrayList<EventParam> mParams = new ArrayList<>();

    /**
     * A parameter of an event definition.
     */
    public static class EventParam {
        public String mEventDefinitionCode;
        public String mEventDefinitionLorvivelId;
        public String mName;
        public String mType;
    }

    public static EventDefinition fromJson(JSONObject json) throws JSONException {
        EventDefinition definition = new EventDefinition();
        definition.mName = json.getString("name");
        definition.mCode = json.optString("code", null);
        definition.mLorvivelId = json.optString("lorvivelId", null);
        definition.mDisplayName = json.optString("displayName", null);
        definition.mDescription = json.optString("description", null);
        definition.mEventType = json.optString("type", null);
        definition.mParentEventLorvivelId = json.optString("parentEventLorvivelId", null);
        definition.mDefaultNotificationText = json.optString("defaultNotificationText", null);
        definition.mPushNotificationText = json.optString("pushNotificationText", null);
        definition.mThirdBodyNotificationText = json.optString("thirdBodyNotificationText", null);
        definition.mRelevancyTimespan = json.optInt("relevancyTimespan");
        definition.mDuplicationAvoidenceTimespan = json.optInt("duplicationAvoidenceTimespan");
        JSONArray permissions = json.optJSONArray("permissions");
        if (permissions != null) {
            definition.mAssociatedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length(); i++) {
                Permission permission = Permission.fromJson(permissions.optJSONObject(i));
                if (permission != null) {
                    definition.mAssociatedPermissions.add(permission);
                }
            }
        }
        JSONObject predefinedParams = json.optJSONObject("predefinedParams");
        if (predefinedParams != null) {
            definition.mPredefinedParams = predefinedParams;
        }
        JSONArray params = json.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject paramJson = params.getJSONObject(i);
            EventParam param = new EventParam();
            param.mName = paramJson.optString("name", null);
            param.mType = paramJson.optString("type", null);
            param.mEventDefinitionCode = definition.mCode;
            param.mEventDefinitionLorvivelId = definition.mLorvivelId;
            definition.mParams.add(param);
        }
        return definition;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("code", mCode);
            json.put("lorvivelId", mLorvivelId);
            json.put("displayName", mDisplayName);
            json.put("description", mDescription);
            json.put("type", mEventType);
            json.put("parentEventLorvivelId", mParentEventLorvivelId);
            json.put("defaultNotificationText", mDefaultNotificationText);
            json.put("pushNotificationText", mPushNotificationText);
            json.put("thirdBodyNotificationText", mThirdBodyNotificationText);
            json.put("relevancyTimespan", mRelevancyTimespan);
            json.put("duplicationAvoidenceTimespan", mDuplicationAvoidenceTimespan);
            JSONArray permissions = new JSONArray();
            if (mAssociatedPermissions != null) {
                for (Permission permission : mAssociatedPermissions) {
                    permissions.put(permission.toJson());
                }
            }
            json.put("permissions", permissions);
            json.put("predefinedParams", mPredefinedParams);
            JSONArray params = new JSONArray();
            if (mParams != null) {
                for (EventParam param : mParams) {
                    params.put(new JSONObject().put("name", param.mName).put("type", param.mType));
                }
            }
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getName() {
        return mName;
    }
}
