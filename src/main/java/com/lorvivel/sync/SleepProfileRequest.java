/*
 * Fetches the sleep profile for a date range with the resolved token as cache key.
 * SleepProfileCallback parses the reply and ErrorListenerBase handles failures.
 */
package com.lorvivel.sync;

public final class SleepProfileRequest extends AuthenticatedRequest {

    public SleepProfileRequest(final RequestParams params,
                               final String startDate,
                               final String endDate) {
        // Both bounds pass through urlEncode, so a value containing "&" or spaces stays inside its
        // own start_date or end_date parameter.
        super(params.appendPath(
                "v1/users/profile/sleep?" +
                        "start_date=" + urlEncode(startDate) + "&" +
                        "end_date=" + urlEncode(endDate)
        ));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new SleepProfileCallback(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
