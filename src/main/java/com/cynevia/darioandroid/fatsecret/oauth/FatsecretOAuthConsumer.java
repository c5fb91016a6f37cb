/*
 * Signs HttpURLConnection requests with OAuth 1.0 through the signpost consumer, using HMAC-SHA1
 * and a timestamp that the caller provides. The consumer calls wrap to adapt the connection. It
 * calls completeOAuthParameters to fill in any OAuth parameters the request lacks. The timestamp
 * comes only from the field set by setTimestamp, so that setter has to run before a request is
 * signed.
 */
package com.cynevia.darioandroid.fatsecret.oauth;

import java.net.HttpURLConnection;

import oauth.signpost.OAuth;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.HttpURLConnectionRequestAdapter;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;

public class FatsecretOAuthConsumer extends DefaultOAuthConsumer{

    private static final long serialVersionUID = 1L;
    /**
     * Sent as oauth_signature_method, unless the request already carries a signature method.
     */
    static final String SIGNATURE_HMAC_SHA1 = "HMAC-SHA1";


    /**
     * Only setTimestamp writes this field, so it stays null until then, and whatever it holds is
     * what completeOAuthParameters inserts.
     */
    private String timestamp;

    /**
     * Create new consumer with the security configuration you need.
     *
     * @param consumerKey    consumer key
     * @param consumerSecret consumer secret
     */
    public FatsecretOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }
    @Override
        protected HttpRequest wrap(Object request) {
            // Any other request type, null included, fails here, because the adapter below accepts
            // only an HttpURLConnection.
            if (!(request instanceof HttpURLConnection)) {
                throw new IllegalArgumentException("The default consumer expects requests of type java.net.HttpURLConnection");
            }

            return new HttpURLConnectionRequestAdapter((HttpURLConnection) request);
        }



        @Override
        protected void completeOAuthParameters(HttpParameters out) {
            // Each parameter is added only when it is absent, so values already on the request
            // take priority over these defaults.
            if (!out.containsKey(OAuth.OAUTH_CONSUMER_KEY)) {
                out.put(OAuth.OAUTH_CONSUMER_KEY, getConsumerKey(), true);
            }

            if (!out.containsKey(OAuth.OAUTH_SIGNATURE_METHOD)) {
                out.put(OAuth.OAUTH_SIGNATURE_METHOD, SIGNATURE_HMAC_SHA1, true);
            }

            if (!out.containsKey(OAuth.OAUTH_TIMESTAMP)) {
                // timestamp is supplied externally instead of taken from the local clock
                out.put(OAuth.OAUTH_TIMESTAMP, getTimestamp(), true);
            }
            if (!out.containsKey(OAuth.OAUTH_NONCE)) {
                out.put(OAuth.OAUTH_NONCE, generateNonce(), true);
            }
            if (!out.containsKey(OAuth.OAUTH_VERSION)) {
                out.put(OAuth.OAUTH_VERSION, OAuth.VERSION_1_0, true);
            }
            // The token is optional: a null or empty token leaves oauth_token out entirely instead
            // of sending an empty value.
            if (!out.containsKey(OAuth.OAUTH_TOKEN)) {
                final String token = getToken();
                if (token != null && !token.equals("")) {
                    out.put(OAuth.OAUTH_TOKEN, token, true);
                }
            }

        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
}
