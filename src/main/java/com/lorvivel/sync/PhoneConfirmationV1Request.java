/*
 * Sends an AuthorizationTokenBody to "api/v1/users/<clientId>/phone_confirmations". Compared with
 * PhoneConfirmationRequest, it uses the v1 path instead of v1.1 and passes replies to
 * StatusCallback instead of TokenResponseListener.
 */
package com.lorvivel.sync;

public final class PhoneConfirmationV1Request extends BaseRequest<AuthorizationTokenBody> {

    private AuthorizationTokenBody phoneParams;

    public PhoneConfirmationV1Request(final RequestParams params,
                                      final AuthorizationTokenBody parameters,
                                      final String clientId)  {
        // With clientId "abc" the appended path is "api/v1/users/abc/phone_confirmations".
        super(params.appendPath(String.format("api/v1/users/%s/phone_confirmations", clientId)));
        this.phoneParams = parameters;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.phoneParams))
                .setSuccessListener(new StatusCallback(this.params.listener, this.params.body))
                .setErrorListener(new ErrorMessageListener(this.params.listener, this.params.body));
        return builder.build();
    }
}
