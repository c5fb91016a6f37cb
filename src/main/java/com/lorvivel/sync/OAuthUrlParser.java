/*
 * Reads oauth_url from a response, null when absent; success is set to true on each parse, so a
 * reused parser clears an earlier failure.
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthUrlParser extends ResponseParser {
	public String oauthUrl;

	@Override
	public final void parse(String response, int requestCode) {
		try {
			this.oauthUrl = new JSONObject(response).optString("oauth_url", null);
			this.success = true;
		} catch (JSONException e) {
			this.success = false;
			e.printStackTrace();
		}
	}
}
