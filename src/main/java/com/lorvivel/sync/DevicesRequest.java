/*
 * Fetches "v1/devices" with the resolved token as cache key. DevicesListener parses successful
 * replies and ErrorListenerBase handles failures, following the same pattern as the other
 * AuthenticatedRequest subclasses.
 */
package com.lorvivel.sync;

public final class DevicesRequest extends AuthenticatedRequest {

    public DevicesRequest(final RequestParams params) {
        super(params.appendPath("v1/devices"));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new DevicesListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
