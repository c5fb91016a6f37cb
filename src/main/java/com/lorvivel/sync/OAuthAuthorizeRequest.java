/*
 * Sends app credentials to "api/v1/oauth/authorize". The inherited buildBody turns them into JSON
 * via toJson, ApiStringResponseListener handles replies and ErrorListenerBase handles failures.
 */
package com.lorvivel.sync;

public final class OAuthAuthorizeRequest extends BaseRequest<AppAuthBody> {

    private AppAuthBody credentials;

    public OAuthAuthorizeRequest(final RequestParams params,
                                 final AppAuthBody credentials) {
        super(params.appendPath("api/v1/oauth/authorize"));
        this.credentials = credentials;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.credentials))
                .setSuccessListener(new ApiStringResponseListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
