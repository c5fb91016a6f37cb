/*
 * Sends app credentials to "api/v1/oauth/authenticate" as JSON params built by buildBody, with no
 * cache key. ErrorAwareResponseListener handles replies and DefaultErrorListener handles failures.
 */
package com.lorvivel.sync;

import com.android.volley.DefaultRetryPolicy;

public final class OAuthAuthenticateRequest extends BaseRequest<AppAuthBody> {

    private AppAuthBody credentials;

    public OAuthAuthenticateRequest(final RequestParams params,
                                    final AppAuthBody credentials) {
        super(params.appendPath("api/v1/oauth/authenticate"));
        this.credentials = credentials;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.credentials))
                .setSuccessListener(new ErrorAwareResponseListener(this.params.listener, this.params.body))
                .setErrorListener(new DefaultErrorListener(this.params.listener, this.params.body))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return builder.build();
    }
}
