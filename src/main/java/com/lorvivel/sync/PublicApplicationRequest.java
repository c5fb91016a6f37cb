/*
 * Fetches the public details of an application from "api/applications/<id>/public" and parses
 * replies with AppDetailsListener.
 */
package com.lorvivel.sync;

public final class PublicApplicationRequest extends AuthenticatedRequest {

    public PublicApplicationRequest(final RequestParams params,
                                    final String lorvivelAppId) {
        // lorvivelAppId goes into the path without URL encoding.
        super(params.appendPath("api/applications/" + lorvivelAppId + "/public"));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setSuccessListener(new AppDetailsListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body))
                .setBody(this.params.body)
                .disableCache()
                .setTag(body);
        return builder.build();
    }
}
