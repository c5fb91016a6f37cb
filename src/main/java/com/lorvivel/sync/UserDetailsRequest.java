/*
 * Fetches the bearer user's details from "v1/users/@bearer" with the resolved token as cache key.
 * UserDetailsCallback turns the reply into UserDetails and ErrorListenerBase handles failures.
 */
package com.lorvivel.sync;

public final class UserDetailsRequest extends AuthenticatedRequest {

    public UserDetailsRequest(final RequestParams params) {
        super(params.appendPath("v1/users/@bearer"));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new UserDetailsCallback(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
