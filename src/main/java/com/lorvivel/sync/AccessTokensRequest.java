/*
 * Builds the request for "v1/access_tokens". The constructor appends that path to the params URL.
 * buildRequest then assembles a JsonRequest with the resolved token as cache key, sending replies
 * to LorvivelResponseListener and failures to ErrorListenerBase.
 */
package com.lorvivel.sync;

public final class AccessTokensRequest extends AuthenticatedRequest {

    public AccessTokensRequest(final RequestParams params) {
        super(params.appendPath("v1/access_tokens"));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new LorvivelResponseListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
