/*
 * Sends feedback on a named event to "api/events/<eventName>/feedbacks". Each constructor fills a
 * JSON object with a timestamp in seconds and a feedback value, and buildRequest passes that
 * object as params. Unlike the authenticated requests, it sets no cache key.
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventFeedbackRequest extends BaseRequest {

    /**
     * Filled once per instance, so the timestamp is the construction time, not the send time.
     */
    private JSONObject feedbackBody = new JSONObject();

    public EventFeedbackRequest(final RequestParams params,
                                final String eventName,
                                boolean approved) {
        super(params.appendPath("api/events/" + eventName + "/feedbacks"));
        try {
            // Integer division truncates to whole seconds: 12345678 ms becomes 12345.
            feedbackBody.put("timestamp", System.currentTimeMillis() / 1000L);
            feedbackBody.put("feedback", approved ? "approved" : "rejected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public EventFeedbackRequest(final RequestParams params, final String eventName) {
        super(params.appendPath("api/events/" + eventName + "/feedbacks"));
        try {
            feedbackBody.put("timestamp", System.currentTimeMillis() / 1000L);
            // This form records "ack" rather than an approved or rejected decision.
            feedbackBody.put("feedback", "ack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(feedbackBody)
                .setSuccessListener(new LorvivelResponseListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
