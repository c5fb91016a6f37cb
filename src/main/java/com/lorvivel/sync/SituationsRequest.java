/*
 * Fetches situations for the bearer user from a timestamp, with the resolved token as cache key
 * and SituationCallback parsing the reply.
 */
package com.lorvivel.sync;

public final class SituationsRequest extends AuthenticatedRequest {

    public SituationsRequest(final RequestParams params,
                             final TimestampHolder timestampHolder) {
        // With timestamp 42 and hasValue true the path ends
        // "situations?timestamp=42&contextual=true"; with hasValue false the contextual flag is
        // left out.
        super(params.appendPath("v1/users/@bearer/situations?timestamp="
                + timestampHolder.timestamp
                + (timestampHolder.hasValue ? "&contextual=true" : "")
        ));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new SituationCallback(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
