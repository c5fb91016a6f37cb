/*
 * Sends a UserRegistrationBody to "api/v1.1/users" as JSON params with no cache key.
 * TokenResponseListener handles replies and DefaultErrorListener handles failures.
 */
package com.lorvivel.sync;

import com.android.volley.DefaultRetryPolicy;

public final class UserCreateRequest extends BaseRequest<UserRegistrationBody> {

    private UserRegistrationBody userParams;

    public UserCreateRequest(final RequestParams params,
                             final UserRegistrationBody parameters) {
        super(params.appendPath("api/v1.1/users"));
        this.userParams = parameters;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.userParams))
                .setSuccessListener(new TokenResponseListener(this.params.listener, this.params.body))
                .setErrorListener(new DefaultErrorListener(this.params.listener, this.params.body))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return builder.build();
    }
}
