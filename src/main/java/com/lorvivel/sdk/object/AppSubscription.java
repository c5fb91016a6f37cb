package com.lorvivel.sdk.object;

import org.json.JSONObject;

/**
 * A subscription of an app to an event, as the server returns it.
 */
public class AppSubscription extends BaseResponseData {

    public String appId;
    public String eventName;
    public String identifier;
    public String usageDescription;
    public String lorvivelId;

    /**
     * @param json the subscription object; null leaves every field null
     */
    public AppSubscription(JSONObject json) {
        super(json);
        if (json != null) {
            eventName = json.optString("eventName", null);
            identifier = json.optString("identifier", null);
            usageDescription = json.optString("usageDescription", null);
            lorvivelId = json.optString("lorvivelId", null);
        }
    }

    public AppSubscription(String appId, JSONObject json) {
        this(json);
        this.appId = appId;
    }
}
