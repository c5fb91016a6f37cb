package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Lazily created holder of one Volley queue, a memory bitmap cache and an ImageLoader sharing
 * them.
 */
public final class ImageRequestManager {
    private static ImageRequestManager instance;
    protected BitmapLruCache imageCache;
    protected ImageLoader imageLoader;
    protected RequestQueue requestQueue;

    private ImageRequestManager(Context context) {
        // Uses the application context so the singleton does not keep a shorter-lived context.
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        this.imageCache = new BitmapLruCache();
        this.imageLoader = new ImageLoader(this.requestQueue, this.imageCache);
    }

    public static final ImageRequestManager getInstance(Context context) {
        if(instance == null) {
            instance = new ImageRequestManager(context);
        }

        return instance;
    }

    public final ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public final RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    // Runs the cache lookup synchronously on the calling thread, falling back to the network
    public final Response<?> getCachedOrNetworkResponse(Request<?> request) throws VolleyError {
        request.addMarker("cache-queue-take");
        Cache.Entry entry = requestQueue.getCache().get(request.getCacheKey());
        if (entry == null) {
            request.addMarker("cache-miss");
            return fetchFromNetwork(request);
        } else if (entry.isExpired()) {
            request.addMarker("cache-hit-expired");
            // Attaches the expired entry so Volley's network layer can add conditional headers and
            // reuse the cached data on a 304.
            request.setCacheEntry(entry);
            return fetchFromNetwork(request);
        } else {
            request.addMarker("cache-hit");
            Response<?> response = parseResponse(request, new NetworkResponse(entry.data, entry.responseHeaders));
            request.addMarker("cache-hit-parsed");
            if (entry.refreshNeeded()) {
                request.addMarker("cache-hit-refresh-needed");
                request.setCacheEntry(entry);
                // The cached response is parsed and marked intermediate, but the network result is
                // what gets returned.
                response.intermediate = true;
                return fetchFromNetwork(request);
            }
            return response;
        }
    }

    private Response<?> fetchFromNetwork(Request<?> request) throws VolleyError {
        Network network = getNetwork(requestQueue);
        Cache cache = requestQueue.getCache();
        try {
            request.addMarker("network-queue-take");
            // Blocking call on the calling thread.
            NetworkResponse networkResponse = network.performRequest(request);
            request.addMarker("network-http-complete");

            Response<?> response = parseResponse(request, networkResponse);
            request.addMarker("network-parse-complete");

            // A failed reflective parse gives null here. The resulting NullPointerException is
            // caught below and rethrown as VolleyError.
            if (request.shouldCache() && response.cacheEntry != null) {
                cache.put(request.getCacheKey(), response.cacheEntry);
                request.addMarker("network-cache-written");
            }

            request.markDelivered();
            return response;
        } catch (Exception e) {
            VolleyLog.e(e, "Unhandled exception %s", e.toString());
            throw new VolleyError(e);
        }
    }

    // parseNetworkResponse is not public on Request, so it is invoked via reflection
    @SuppressWarnings("unchecked")
    private static Response parseResponse(Request<?> request, NetworkResponse networkResponse) {
        try {
            // getDeclaredMethod searches only one class, so the hierarchy is walked upwards until
            // the nearest declaration of parseNetworkResponse is found.
            Class<?> clazz = request.getClass();
            Method method = null;
            while (method == null) {
                try {
                    method = clazz.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
                } catch (NoSuchMethodException e) {
                    clazz = clazz.getSuperclass();
                }
            }
            method.setAccessible(true);
            return (Response) method.invoke(request, networkResponse);
        } catch (Exception e) {
            return null;
        }
    }

    // RequestQueue keeps its Network in a private field
    private static Network getNetwork(RequestQueue requestQueue) {
        try {
            // Read by field name on the runtime class. If the lookup fails, the network is null
            // and fetchFromNetwork ends in VolleyError.
            Field field = requestQueue.getClass().getDeclaredField("mNetwork");
            field.setAccessible(true);
            return (Network) field.get(requestQueue);
        } catch (Exception e) {
            return null;
        }
    }
}
