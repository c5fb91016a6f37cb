/*
 * Sends a PhoneRegistrationBody to "api/v1/users" as JSON params with no cache key. StatusCallback
 * handles replies and ErrorMessageListener handles failures.
 */
package com.lorvivel.sync;

public final class UserRegistrationRequest extends BaseRequest<PhoneRegistrationBody> {

    private PhoneRegistrationBody userParams;

    public UserRegistrationRequest(final RequestParams params,
                                   final PhoneRegistrationBody parameters) {
        super(params.appendPath("api/v1/users"));
        this.userParams = parameters;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.userParams))
                .setSuccessListener(new StatusCallback(this.params.listener, this.params.body))
                .setErrorListener(new ErrorMessageListener(this.params.listener, this.params.body));
        return builder.build();
    }
}
