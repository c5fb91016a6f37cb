/*
 * Confirms a phone code through "api/v1.1/users/<clientId>/phone_confirmations". The AuthCodeBody
 * goes out as JSON params, TokenResponseListener handles replies and ErrorMessageListener handles
 * failures.
 */
package com.lorvivel.sync;

public final class PhoneConfirmationRequest extends BaseRequest<AuthCodeBody> {

    private AuthCodeBody phoneParams;

    public PhoneConfirmationRequest(final RequestParams params,
                                    final AuthCodeBody parameters,
                                    final String clientId) {
        // String.format writes a null clientId as "null"; for "abc" the path becomes
        // "api/v1.1/users/abc/phone_confirmations".
        super(params.appendPath(String.format("api/v1.1/users/%s/phone_confirmations", clientId)));
        this.phoneParams = parameters;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.phoneParams))
                .setSuccessListener(new TokenResponseListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorMessageListener(this.params.listener, this.params.body));
        return builder.build();
    }
}
