/*
 * Sends a SubscriptionRequest to "v1/subscriptions" with the resolved token as cache key. The
 * subscription's JSON becomes the request params, successes go to AppSubscriptionListener, and
 * failures go to SubscriptionConflictListener with a localized "identifier exists" message.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

public final class CreateSubscriptionRequest extends AuthenticatedRequest {
    private final SubscriptionRequest subscription;

    public CreateSubscriptionRequest(final RequestParams params,
                                     final SubscriptionRequest subscription) {
        super(params.appendPath("v1/subscriptions"));
        this.subscription = subscription;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setParams(subscription.toJson())
                .setSuccessListener(new AppSubscriptionListener(this.params.listener, this.params.body))
                .setErrorListener(new SubscriptionConflictListener(this.params.listener,
                        this.params.body, this.params.context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists)));
        return builder.build();
    }
}
