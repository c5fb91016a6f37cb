package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;

/**
 * Specification of a JSON network request, created through
 * {@link RequestSpecBuilder} and turned into a {@link LorvivelRequest}
 * by {@link JsonRequest#build(Context)}.
 *
 * @see RequestSpecBuilder#build()
 * @see JsonRequest#build(Context)
 */
public final class JsonRequest {
    /**
     * Only url and method are required. The builder's build() rejects an empty url and the -1
     * method.
     */
    String url;
    /**
     * -1 means no method was set.
     */
    int method = -1;

    /**
     * Zero or a negative value selects a request constructor that takes no timeout.
     */
    int timeoutMs = 0;

    boolean shouldCache = false;
    /**
     * Despite its name, this flag is copied to the built request's gzipEnabled field. It defaults
     * to true.
     */
    boolean deliverOnMain = true;

    private String requestTag;

    JSONObject params;

    Object body;

    RetryPolicy retryPolicy = null;

    Response.Listener<JSONObject> successListener;

    Response.ErrorListener errorListener;

    String cacheKey;

    /**
     * Copied to the built request's chunkNumber.
     */
    private int priority;

    Object tag;

    SyncSource syncSource;


    /**
     * Empty private constructor
     */
    private JsonRequest() {
    }

    /**
     * Build the request instance
     *
     * @return a {@link LorvivelRequest} instance
     */
    public final LorvivelRequest build(Context context) {
        LorvivelRequest request;

        // build volley request
        LorvivelPreferences pref = LorvivelPreferences.getInstance(context);
        // Only one constructor is used. A positive timeout wins, and any cache key is then
        // ignored. With neither a timeout nor a cache key, the plain constructor is used.
        if (this.timeoutMs > 0) {
            request = new LorvivelRequest(pref, this.method, this.url, this.params, this.timeoutMs,
                    this.successListener, this.errorListener);
        } else if (!TextUtils.isEmpty(this.cacheKey)) {
            request = new LorvivelRequest(pref, this.method, this.url, this.params, this.cacheKey,
                    this.successListener, this.errorListener);
        } else {
            request = new LorvivelRequest(pref, this.method, this.url, this.params, this.successListener, this.errorListener);
        }

        // set sync-source for request
        if (this.syncSource != null) {
            // Stores the enum name. NotDefined is used when no source was given.
            request.syncSource = this.syncSource.name();
        } else {
            request.syncSource = SyncSource.NotDefined.name();
        }

        if (this.tag != null) {
            request.setTag(tag);
        }

        // set request's data format version
        if (!TextUtils.isEmpty(this.requestTag)) {
            request.setDataFormatVersion(this.requestTag);
        }

        if (this.retryPolicy != null) {
            request.setRetryPolicy(this.retryPolicy);
        }

        // Takes the value set by the builder's setShouldCache.
        request.gzipEnabled = this.deliverOnMain;

        // indicate whether or not to cache the request data
        request.setShouldCache(this.shouldCache);

        // set the request's chunk number
        request.chunkNumber = this.priority;

        // Each call creates a new request from the same spec.
        return request;
    }

    /**
     * Builder class for {@link JsonRequest}
     */
    public static final class RequestSpecBuilder {

        /* ================= REQUIRED PROPERTIES ================ */

        private JsonRequest request = new JsonRequest();

        /**
         * Neither value is checked until build() runs.
         */
        public RequestSpecBuilder(String url, int method) {
            // init the request instance
            this.request.url = url;
            this.request.method = method;
        }

        /* ==================== OPTIONAL PROPERTIES ================== */

        /**
         * Set the request's body content.
         *
         * @param body  the content of the request's body
         * @return this builder instance with the body field set
         */
        public final RequestSpecBuilder setBody(Object body) {
            this.request.body = body;

            return this;
        }

        /**
         * Set the request's tag object
         *
         * @param tag   the request's tag instance
         * @return this builder instance with the tag field set
         */
        public final RequestSpecBuilder setTag(Object tag) {
            this.request.tag = tag;

            return this;
        }

        /**
         * Set the request's JSON parameters
         *
         * @param params    the JSONObject instance that is used for
         *                  creating the request's params body
         * @return this builder instance with the params field set
         */
        public final RequestSpecBuilder setParams(JSONObject params) {
            this.request.params = params;

            return this;
        }

        /**
         * Set the request's sync source
         *
         * @param syncSource    the enum source that identifies the request's source
         * @return this builder instance with the syncSource field set
         */
        public final RequestSpecBuilder setSyncSource(SyncSource syncSource) {
            this.request.syncSource = syncSource;

            return this;
        }

        /**
         * Disable caching the request
         *
         * @return  this builder instance with the shouldCache field set
         */
        public final RequestSpecBuilder disableCache() {
            // Leaves shouldCache false, which is also its default.
            this.request.shouldCache = false;

            return this;
        }

        /**
         * Set the flag that is passed to the built request's gzipEnabled field
         *
         * @param shouldCache   the flag value
         * @return this builder instance with the deliverOnMain field set
         */
        public final RequestSpecBuilder setShouldCache(boolean shouldCache) {
            // Despite its name, this sets deliverOnMain, which build(Context) copies to
            // gzipEnabled. It does not touch the cache flag.
            this.request.deliverOnMain = shouldCache;

            return this;
        }

        /**
         * Set the success callback for the request. This is where the
         * actual data processing and response handling takes place
         *
         * @param listener  success callback for request
         * @return this builder instance with the successListener field set
         */
        public final RequestSpecBuilder setSuccessListener(Response.Listener<JSONObject> listener) {
            this.request.successListener = listener;

            return this;
        }

        /**
         * Set the error-response callback for the request
         *
         * @param listener  error-response callback for request
         * @return this builder instance with the errorListener field set
         */
        public final RequestSpecBuilder setErrorListener(Response.ErrorListener listener) {
            this.request.errorListener = listener;

            return this;
        }

        /**
         * Set a custom cache key for the request.
         *
         * @param cacheKey  the request's custom cache key value
         * @return this builder instance with the cacheKey field set
         */
        public final RequestSpecBuilder setCacheKey(String cacheKey) {
            this.request.cacheKey = cacheKey;

            return this;
        }

        /**
         * This is used to define the connection timeout in milliseconds
         *
         * @param timeout   the desired timeout limit in milliseconds
         * @return this builder instance with the timeoutMs field set
         */
        public final RequestSpecBuilder setTimeoutMs(int timeout) {
            // Any positive value makes build(Context) ignore a cache key.
            this.request.timeoutMs = timeout;

            return this;
        }

        /**
         * This is the retry-policy instance that is used to define
         * the retry policy for the request upon any kind of error-response.
         *
         * @param policy    the assigned retry policy for this request
         * @return this builder instance with the retryPolicy field set
         */
        public final RequestSpecBuilder setRetryPolicy(RetryPolicy policy) {
            this.request.retryPolicy = policy;

            return this;
        }

        /* ========================== BUILD METHOD ========================== */

        /**
         * Build the resulting {@link JsonRequest} instance and return it.
         *
         * @return the reference of built {@link JsonRequest}
         * @throws IllegalArgumentException In case the url is empty or the
         * http method is invalid
         */
        public final JsonRequest build() throws IllegalArgumentException {
            // url is possibly empty or null
            if (TextUtils.isEmpty(this.request.url)) {
                // Both a null url and an empty url fail here.
                throw new IllegalArgumentException("Missing url");
            }

            // http method is invalid
            if (this.request.method == -1) {
                // Only the -1 default is rejected. Any other int passes.
                throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
            }

            // Returns the same spec object, so builder calls made after build() still change it.
            return this.request;
        }

    }

}
