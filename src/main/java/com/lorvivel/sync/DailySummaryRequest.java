/*
 * Fetches the profile daily summary for one date. The date is URL-encoded into the query, the
 * resolved token keys the cache, and DailySummaryListener parses successful replies.
 */
package com.lorvivel.sync;

public final class DailySummaryRequest extends AuthenticatedRequest {

    public DailySummaryRequest(final RequestParams params,
                               final String date) {
        // Encoding keeps the value inside one parameter: an "&" in it turns into "%26".
        super(params.appendPath("v1/users/profile/daily_summary?date=" + urlEncode(date)));
    }

    @Override
    public final JsonRequest buildRequest(final Object body) {
        final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(this.params.url, this.params.method);
        builder
                .setTag(body)
                .setBody(this.params.body)
                .setCacheKey(resolveToken())
                .setSuccessListener(new DailySummaryListener(this.params.listener, this.params.body))
                .setErrorListener(new ErrorListenerBase(this.params.listener, this.params.body));
        return builder.build();
    }
}
