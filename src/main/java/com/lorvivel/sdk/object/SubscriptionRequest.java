package com.lorvivel.sdk.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to subscribe an app to an event (or to remove the subscription). The description
 * identifies the subscription.
 */
public class SubscriptionRequest {

    private String identifier;
    private String eventName;
    private String action;
    private String usageDescription;
    private SubscriptionMethod method;
    private String webhookId;
    private String appUid;
    private String accessToken;

    private SubscriptionRequest() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getEventName() {
        return eventName;
    }

    public String getAction() {
        return action;
    }

    public String getAppUid() {
        return appUid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The body of a create-subscription request.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", identifier);
            json.put("eventName", eventName);
            json.put("usageDescription", usageDescription);
            json.put("method", method == null ? null : method.name().toLowerCase());
            json.put("webhookId", webhookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static class Builder {

        private final SubscriptionRequest request = new SubscriptionRequest();

        public Builder(String description, String eventName, String action, String usageDescription,
                       SubscriptionMethod method, String webhookId, String appUid) {
            request.identifier = description;
            request.eventName = eventName;
            request.action = action;
            request.usageDescription = usageDescription;
            request.method = method;
            request.webhookId = webhookId;
            request.appUid = appUid;
        }

        public SubscriptionRequest build() {
            return request;
        }
    }
}
