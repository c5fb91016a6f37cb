/*
 * Exchanges a CodeBody for tokens at "api/v1.1/users/silent/tokens", sending it as JSON params
 * with no cache key. LorvivelResponseListener handles replies and DefaultErrorListener handles
 * failures.
 */
package com.lorvivel.sync;

import com.android.volley.DefaultRetryPolicy;

public final class SilentTokensRequest extends BaseRequest<CodeBody> {

    private CodeBody tokenParams;

    public SilentTokensRequest(final RequestParams params,
                               final CodeBody parameters) {
        super(params.appendPath("api/v1.1/users/silent/tokens"));
        this.tokenParams = parameters;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.tokenParams))
                .setSuccessListener(new LorvivelResponseListener(this.params.listener, this.params.body))
                .setErrorListener(new DefaultErrorListener(this.params.listener, this.params.body))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return builder.build();
    }
}
