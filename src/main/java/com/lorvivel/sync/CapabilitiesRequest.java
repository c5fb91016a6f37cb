/*
 * Requests "v1/capabilities" with pageSize=100 fixed in the appended path, using the resolved
 * token as cache key. Successful replies are parsed by UserDetailsListener and failures go to
 * ErrorListenerBase.
 */
package com.lorvivel.sync;

public final class CapabilitiesRequest extends AuthenticatedRequest {

    public CapabilitiesRequest(final RequestParams params) {
        super(params.appendPath("v1/capabilities?pageSize=100"));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new UserDetailsListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }

}
