/*
 * Implements the place provider on the Google Places web service: nearby search for a device
 * location, paging through further results, and building and parsing autocomplete and place-detail
 * requests. onLocationChanged starts a nearby search and replaces the stored places and summaries
 * with the first page. It then follows each next page token through fetchPage, which appends
 * results and notifies the listener. Progress goes through setState: 1 when a location arrives, 2
 * while a follow-up page is requested, and 3 once no further page will be requested. Every request
 * carries one shared tag, so refresh can cancel them together.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PlaceSearch extends PlacesProvider {
    static PlaceSearch instance;
    /**
     * Retries allowed per page for INVALID_REQUEST. Each new page token starts again with this
     * count.
     */
    private final int retryLimit = 3;
    /**
     * Set on every request this instance queues, so refresh can cancel all of them.
     */
    final Object requestTag = new Object();
    /**
     * places and locations are filled side by side from each page: replaced by the first page and
     * appended to by later ones.
     */
    ArrayList<Node> places = new ArrayList<>();
    ArrayList<GooglePlace> locations = new ArrayList<>();
    PickerApiClient requester;

    PlaceSearch(Context context) {
        super(context);
        this.requester = PickerApiClient.getInstance(context);
    }

    @Override
    public final ArrayList<Node> getPlaces() {
        return this.places;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // State 1 is set even for a null location, in which case no request is sent.
        setState(context, 1);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            PickerApiClient apiClient = this.requester;
            PickerApiClient.OperationCallback callback = new PickerApiClient.OperationCallback() {
                @Override
                public final void onResponse(ResponseParser responseParser) {
                    PlacesSearchParser placesSearchParser = (PlacesSearchParser) responseParser;
                    ArrayList<Node> nearbyPlaces = placesSearchParser.places;
                    // An empty first page keeps the earlier results and sets state 3, but the
                    // status check below can still follow a next page token.
                    if (nearbyPlaces == null || nearbyPlaces.size() <= 0) {
                        PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                    } else {
                        PlaceSearch.this.places.clear();
                        PlaceSearch.this.places.addAll(nearbyPlaces);
                        PlaceSearch.this.locations.clear();
                        PlaceSearch.this.locations.addAll(placesSearchParser.placeSummaries);
                        if (PlaceSearch.this.listener != null) {
                            PlaceSearch.this.listener.onDone();
                        }
                    }
                    // Here ZERO_RESULTS continues like OK. Any other status ends at state 3.
                    if (placesSearchParser.status.equalsIgnoreCase("OK") || placesSearchParser.status.equalsIgnoreCase("ZERO_RESULTS")) {
                        String nextPageToken = placesSearchParser.nextPageToken;
                        if (nextPageToken == null || nextPageToken.equalsIgnoreCase("")) {
                            PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                            return;
                        } else {
                            // The next page starts with the full retryLimit.
                            PlaceSearch.this.fetchPage(nextPageToken, PlaceSearch.this.retryLimit);
                            return;
                        }
                    }
                    PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                }

                @Override
                public final void onError(Exception exception) {
                    // Network errors are only printed and no state is set, so the state stays at 1
                    // here, or at 2 in fetchPage.
                    exception.printStackTrace();
                }
            };
            Object tag = this.requestTag;
            // Coordinates are rounded to four decimals with Locale.US, so the separator is always
            // a dot, for example 52.520008 becomes 52.5200.
            String formattedLongitude = String.format(Locale.US, "%.4f", new Object[]{Double.valueOf(longitude)});
            // Results are ranked by distance and limited to the client's types joined with "|".
            String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + String.format(Locale.US, "%.4f", new Object[]{Double.valueOf(latitude)}) + "," + formattedLongitude + "&sensor=false&types=" + DeviceNetworkUtils.join(apiClient.types, "|") + "&rankby=distance&key=" + MapUrls.mapsApiKey;
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
            builder.setTag(tag).setSuccessListener(new NearbySearchListener(apiClient, callback)).setErrorListener(new ApiErrorListener(apiClient, callback));
            NetworkRequestWrapper.enqueueRequest(context, builder.build());
        }
    }

    @Override
    public final void refresh() {
        // Only cancels queued requests with this tag. The stored places and locations are kept.
        ImageRequestManager.getInstance(context).getRequestQueue().cancelAll(this.requestTag);
    }

    @Override
    public final ArrayList<PlaceEntry> parsePlaces(JSONObject response) {
        // A JSON error stops parsing at that entry, and the entries read before it are still
        // returned.
        ArrayList<PlaceEntry> entries = new ArrayList<>();
        try {
            JSONArray predictions = response.getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                entries.add(new PlaceEntry(predictions.getJSONObject(i).getString("description"), predictions.getJSONObject(i).getString("place_id"), predictions.getJSONObject(i).getString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    @Override
    protected final String buildPlacesUrl(String input) {
        String url = null;
        try {
            // The input is URL-encoded as UTF-8. If encoding fails the method returns null.
            url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=" + ServerConfig.extraParam + "&input=" + URLEncoder.encode(input, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected final String buildPlaceDetailsUrl(String placeId) {
        return "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&key=" + ServerConfig.extraParam;
    }

    @Override
    protected final GooglePlace parsePlaceDetails(JSONObject response) {
        try {
            // A missing result, geometry or location makes the method return null. name, place_id
            // and formatted_address fall back to empty strings through optString.
            JSONObject result = response.getJSONObject("result");
            double lng = result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double lat = result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            String name = result.optString("name");
            String placeId = result.optString("place_id");
            String formattedAddress = result.optString("formatted_address");
            GooglePlace googlePlace = new GooglePlace();
            googlePlace.name = name;
            googlePlace.formattedAddress = formattedAddress;
            googlePlace.googleId = placeId;
            googlePlace.lon = lng;
            googlePlace.lat = lat;
            return googlePlace;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Requests the next page of nearby results; retries an invalid token up to the given count.
    final void fetchPage(final String pageToken, final int retriesLeft) {
        // State 2 marks a follow-up page request, including each retry.
        setState(this.context, 2);
        PickerApiClient apiClient = this.requester;
        Object tag = this.requestTag;
        PickerApiClient.OperationCallback callback = new PickerApiClient.OperationCallback() {
            @Override
            public final void onResponse(ResponseParser responseParser) {
                PlacesSearchParser placesSearchParser = (PlacesSearchParser) responseParser;
                ArrayList<Node> pagePlaces = placesSearchParser.places;
                // A page without places adds nothing, but its status is still handled below.
                if (pagePlaces != null && pagePlaces.size() > 0) {
                    PlaceSearch.this.locations.addAll(placesSearchParser.placeSummaries);
                    PlaceSearch.this.places.addAll(pagePlaces);
                    if (PlaceSearch.this.listener != null) {
                        PlaceSearch.this.listener.onDone();
                    }
                }
                // INVALID_REQUEST retries the same token until retriesLeft reaches 0. Starting from 3, that
                // allows up to 4 requests for one page before state 3.
                if (placesSearchParser.status.equalsIgnoreCase("INVALID_REQUEST") && pageToken != null && !pageToken.equalsIgnoreCase("")) {
                    if (retriesLeft > 0) {
                        PlaceSearch.this.fetchPage(pageToken, retriesLeft - 1);
                    } else {
                        PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                    }
                } else if (placesSearchParser.status.equalsIgnoreCase("OK")) {
                    String nextPageToken = placesSearchParser.nextPageToken;
                    if (nextPageToken == null || nextPageToken.equalsIgnoreCase("")) {
                        PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                    } else {
                        // Each new token resets the retry count to retryLimit.
                        PlaceSearch.this.fetchPage(nextPageToken, PlaceSearch.this.retryLimit);
                    }
                } else {
                    PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                }
            }

            @Override
            public final void onError(Exception exception) {
                exception.printStackTrace();
            }
        };
        // The follow-up URL carries only the token, key and radius. Location and types are not
        // sent again.
        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=" + pageToken + "&sensor=false&key=" + MapUrls.mapsApiKey + "&radius=1000";
        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
        builder.setTag(tag).setSuccessListener(new NearbySearchListener(apiClient, callback)).setErrorListener(new ApiErrorListener(apiClient, callback));
        NetworkRequestWrapper.enqueueRequest(context, builder.build());
    }
}
