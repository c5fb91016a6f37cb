/*
 * Sends phone authentication parameters to "api/v1/authentications" with no token or cache key.
 * The PhoneAuthBody becomes JSON params, StatusCallback handles replies and ErrorMessageListener
 * handles failures.
 */
package com.lorvivel.sync;

public final class PhoneAuthenticationRequest extends BaseRequest<PhoneAuthBody> {

    private PhoneAuthBody authParams;

    public PhoneAuthenticationRequest(final RequestParams params,
                                  final PhoneAuthBody parameters) {
        super(params.appendPath("api/v1/authentications"));
        this.authParams = parameters;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.authParams))
                .setSuccessListener(new StatusCallback(this.params.listener, this.params.body))
                .setErrorListener(new ErrorMessageListener(this.params.listener, this.params.body));
        return builder.build();
    }
}
