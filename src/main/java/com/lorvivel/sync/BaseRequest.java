/*
 * Root of every request class. A subclass turns the stored RequestParams into a JsonRequest, and
 * execute or executeSync hands it to NetworkRequestWrapper, either queued asynchronously or
 * blocking for the JSON result.
 */
package com.lorvivel.sync;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class BaseRequest<T extends JsonBody> {

    public RequestParams params;

    public BaseRequest(final RequestParams params) {
        this.params = params;
    }

    public abstract JsonRequest buildRequest(final Object body);

    public final void execute() {
        // Passes null, so requests started here carry no tag.
        final JsonRequest requestSpec = buildRequest(null);
        NetworkRequestWrapper.enqueueRequest(params.context.getApplicationContext(), requestSpec);
    }

    public final JSONObject executeSync() {
        final JsonRequest requestSpec = buildRequest(null);
        return NetworkRequestWrapper.executeBlocking(params.context.getApplicationContext(), requestSpec);
    }

    public JSONObject buildBody(final T params) {
        return params.toJson();
    }

    public static String urlEncode(final String toEncode) {
        String encoded;
        try {
            // URLEncoder applies form encoding, so "a b&c" becomes "a+b%26c"; if the charset
            // lookup throws, the raw input is returned unchanged.
            encoded = URLEncoder.encode(toEncode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encoded = toEncode;
        }
        return encoded;
    }
}
