/*
 * Sends a DeviceRegistrationBody to "api/v1.1/users/silent" as JSON params with no cache key.
 * CodeConfirmationListener handles replies and DefaultErrorListener handles failures.
 */
package com.lorvivel.sync;

import com.android.volley.DefaultRetryPolicy;

public final class SilentUserRequest extends BaseRequest<DeviceRegistrationBody> {

    private DeviceRegistrationBody silentParams;

    public SilentUserRequest(final RequestParams params,
                             final DeviceRegistrationBody parameters) {
        super(params.appendPath("api/v1.1/users/silent"));
        this.silentParams = parameters;
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setParams(buildBody(this.silentParams))
                .setSuccessListener(new CodeConfirmationListener(this.params.listener, this.params.body))
                .setErrorListener(new DefaultErrorListener(this.params.listener, this.params.body))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return builder.build();
    }
}
