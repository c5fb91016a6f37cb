/*
 * Mutable holder for what a request needs: context, URL, method, an opaque body echoed back to
 * listeners, the ResponseListener and an optional token key.
 */
package com.lorvivel.sync;

import android.content.Context;

public final class RequestParams {
    public Context context;
    /**
     * Set only by the token constructor; otherwise null, which makes resolveToken fall back to the
     * default access token.
     */
    public String accessToken;
    public String url;
    public Object body;
    public int method;
    public ResponseListener listener;

    public RequestParams(final Context context,
                         final String requestURL,
                         final int method,
                         final Object body,
                         final ResponseListener listener) {
        this.context = context;
        this.url = requestURL;
        this.method = method;
        this.listener = listener;
        this.body = body;
    }

    public RequestParams(final Context context,
                         final String requestURL,
                         final int method,
                         final ResponseListener listener) {
        this(context, requestURL, method, null, listener);
    }

    public RequestParams(final Context context,
                         final String token,
                         final String requestURL,
                         final int method,
                         final ResponseListener listener) {
        this(context, requestURL, method, null, listener);
        this.accessToken = token;
    }

    public final RequestParams appendPath(final String path) {
        if (url != null) {
            url += path;
        } else {
            url = path;
        }
        return this;
    }
}
