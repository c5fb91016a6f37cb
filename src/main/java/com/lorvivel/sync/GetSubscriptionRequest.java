/*
 * Fetches one subscription from "v1/subscriptions/<id>" with the resolved token as cache key.
 * AppSubscriptionListener parses the reply and ErrorListenerBase handles failures.
 */
package com.lorvivel.sync;

public final class GetSubscriptionRequest extends AuthenticatedRequest {
    private final String subscriptionName;

    public GetSubscriptionRequest(final RequestParams params,
                                  final String subscriptionId,
                                  final String subscriptionName) {
        // For id "s1" the appended path is "v1/subscriptions/s1".
        super(params.appendPath("v1/subscriptions/" + subscriptionId));
        this.subscriptionName = subscriptionName;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new AppSubscriptionListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
