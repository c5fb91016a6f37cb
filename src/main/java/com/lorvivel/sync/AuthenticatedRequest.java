/*
 * Base for requests that carry a user token. resolveToken picks the token that subclasses pass to
 * setCacheKey, and buildBody is fixed to return null, so these requests never build a body from a
 * JsonBody.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class AuthenticatedRequest extends BaseRequest<JsonBody> {

    public AuthenticatedRequest(final RequestParams params) {
        super(params);
    }

    // Prefers the token stored for the given user, else the default access token
    protected final String resolveToken() {
        String accessToken = null;
        // params.accessToken is used as the lookup key for getUserAuthToken; null and "" both skip
        // that lookup.
        if (!TextUtils.isEmpty(params.accessToken)) {
            accessToken = LorvivelPreferences.getInstance(params.context).getUserAuthToken(params.accessToken);
        }
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = LorvivelPreferences.getInstance(params.context).getAccessToken();
        }
        return accessToken;
    }

    @Override
    public final JSONObject buildBody(final JsonBody params) {
        return null;
    }
}
