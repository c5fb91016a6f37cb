/*
 * Lists subscriptions, 100 per page, from "v1/subscriptions" with the resolved token as cache key.
 * SubscriptionListCallback turns the reply into AppSubscription objects.
 */
package com.lorvivel.sync;

public final class ListSubscriptionsRequest extends AuthenticatedRequest {
    private String filter;

    public ListSubscriptionsRequest(final RequestParams params,
                                    final String filter) {
        super(params.appendPath("v1/subscriptions?pageSize=100"));
        this.filter = filter;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new SubscriptionListCallback(this.params.listener, this.params.body,
                        this.params.accessToken))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
