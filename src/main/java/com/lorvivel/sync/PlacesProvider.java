/*
 * Base for place search backends. A subclass builds the request URLs and parses the JSON. This
 * class sends GET requests through `NetworkRequestWrapper` and passes the parsed result, or null
 * on any failure, to the caller's callback. `getInstance` returns a shared `PlaceSearch` as the
 * concrete provider.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PlacesProvider {
    /**
     * Used as the request tag so `cancelRequests` can find place-search requests.
     */
    protected Object lock = new Object();
    public TaskCallback listener;
    Context context;
    /**
     * Starts at 3 and changes only through `setState`.
     */
    private int state = 3;

    public abstract ArrayList<Node> getPlaces();

    public abstract void onLocationChanged(Location location);

    public abstract void refresh();

    protected abstract String buildPlaceDetailsUrl(String placeId);

    protected abstract String buildPlacesUrl(String query);

    protected abstract ArrayList<PlaceEntry> parsePlaces(JSONObject response);

    protected abstract GooglePlace parsePlaceDetails(JSONObject response);

    public static final class PlaceEntry {
        public String placeAddress;
        public String placeId;
        public String placeName;

        public PlaceEntry(String id, String name, String address) {
            this.placeId = id;
            this.placeName = name;
            this.placeAddress = address;
        }
    }

    public interface PlaceDetailsCallback {
        void onPlaceDetailsFound(GooglePlace place);
    }

    public interface PlacesCallback {
        void onPlacesFound(ArrayList<PlaceEntry> places);
    }

    /**
     * A null URL answers at once and synchronously with null; otherwise the result arrives later
     * on the request callbacks. Null means failure in both cases, and an empty list means no
     * results.
     */
    public final void fetchPlaces(String query, final PlacesCallback callback) {
        String url = buildPlacesUrl(query);
        if (url == null) {
            callback.onPlacesFound(null);
            return;
        }
        JsonRequest.RequestSpecBuilder b = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
        b.setTag(this.lock).setSuccessListener(new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                ArrayList<PlaceEntry> places = PlacesProvider.this.parsePlaces((JSONObject) response);
                if (callback != null) {
                    callback.onPlacesFound(places);
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onPlacesFound(null);
                }
            }
        });
        NetworkRequestWrapper.enqueueRequest(this.context.getApplicationContext(), b.build());
    }

    public final void fetchPlaceDetails(String placeId, final PlaceDetailsCallback callback) {
        String url = buildPlaceDetailsUrl(placeId);
        if (url == null) {
            callback.onPlaceDetailsFound(null);
            return;
        }
        JsonRequest.RequestSpecBuilder b = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
        // Unlike `fetchPlaces`, no tag is set here, so `cancelRequests` does not reach details
        // requests.
        b.setSuccessListener(new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                GooglePlace place = PlacesProvider.this.parsePlaceDetails((JSONObject) response);
                if (callback != null) {
                    callback.onPlaceDetailsFound(place);
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onPlaceDetailsFound(null);
                }
            }
        });
        NetworkRequestWrapper.enqueueRequest(this.context.getApplicationContext(), b.build());
    }

    protected PlacesProvider(Context ctx) {
        this.context = ctx;
    }

    /**
     * Cancels everything tagged with `lock` in the queue that `ImageRequestManager` holds.
     */
    public final void cancelRequests() {
        ImageRequestManager.getInstance(this.context).getRequestQueue().cancelAll(this.lock);
    }

    /**
     * The broadcast has no extras and no target package, so receivers must read the new state
     * elsewhere.
     */
    public final void setState(Context ctx, int newState) {
        this.state = newState;
        ctx.sendBroadcast(new Intent("com.lorvivel.android.ACTION_PLACES_UTIL_STATE_CHANGED"));
    }

    /**
     * Only the first call's context is used; later calls return the same `PlaceSearch`.
     */
    public static PlacesProvider getInstance(Context ctx) {
        if (PlaceSearch.instance == null) {
            PlaceSearch.instance = new PlaceSearch(ctx);
        }
        return PlaceSearch.instance;
    }
}
