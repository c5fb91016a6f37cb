package com.lorvivel.sync;

import android.content.Context;
import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place provider built on the Places nearby, autocomplete and details endpoints. places and
 * locations hold the latest nearby search and its further pages.
 */
final class PlaceSearch extends PlacesProvider {
    static PlaceSearch instance;
    private final int retryLimit = 3;
    final Object requestTag = new Object();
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
        // State is set to 1 on each location update, 2 while a further page is requested, and 3
        // when paging stops.
        setState(context, 1);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            PickerApiClient lorvivelApiClient = this.requester;
            PickerApiClient.OperationCallback callback = new PickerApiClient.OperationCallback() {
                @Override
                public final void onResponse(ResponseParser responseParser) {
                    PlacesSearchParser placesSearchParser = (PlacesSearchParser) responseParser;
                    ArrayList<Node> arrayList = placesSearchParser.places;
                    // An empty first page sets state 3 but keeps earlier results, and paging can
                    // still continue if a next token is present.
                    if (arrayList == null || arrayList.size() <= 0) {
                        PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                    } else {
                        // A non-empty first page replaces earlier results; fetchPage only appends.
                        PlaceSearch.this.places.clear();
                        PlaceSearch.this.places.addAll(arrayList);
                        PlaceSearch.this.locations.clear();
                        PlaceSearch.this.locations.addAll(placesSearchParser.placeSummaries);
                        if (PlaceSearch.this.listener != null) {
                            PlaceSearch.this.listener.onDone();
                        }
                    }
                    // Paging continues only on OK or ZERO_RESULTS with a non-empty
                    // next_page_token, starting with 3 retries.
                    if (placesSearchParser.status.equalsIgnoreCase("OK") || placesSearchParser.status.equalsIgnoreCase("ZERO_RESULTS")) {
                        String str = placesSearchParser.nextPageToken;
                        if (str == null || str.equalsIgnoreCase("")) {
                            PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                            return;
                        } else {
                            PlaceSearch.this.fetchPage(str, 3);
                            return;
                        }
                    }
                    PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                }

                @Override
                public final void onError(Exception exception) {
                    // Errors are only logged; the state keeps its last value.
                    exception.printStackTrace();
                }
            };
            // refresh() cancels requests by this tag.
            Object obj = this.requestTag;
            String format = String.format(Locale.US, "%.4f", new Object[]{Double.valueOf(longitude)});
            // Coordinates are rounded to 4 decimals, and types are joined with "|", e.g.
            // ["cafe","gym"] gives "cafe|gym".
            String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + String.format(Locale.US, "%.4f", new Object[]{Double.valueOf(latitude)}) + "," + format + "&sensor=false&types=" + DeviceNetworkUtils.join(lorvivelApiClient.types, "|") + "&rankby=distance&key=" + MapUrls.mapsApiKey;
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, 0);
            builder.setTag(obj).setSuccessListener(new NearbySearchListener(lorvivelApiClient, callback)).setErrorListener(new ApiErrorListener(lorvivelApiClient, callback));
            NetworkRequestWrapper.enqueueRequest(context, builder.build());
        }
    }

    @Override
    public final void refresh() {
        ImageRequestManager.getInstance(context).getRequestQueue().cancelAll(this.requestTag);
    }

    @Override
    public final ArrayList<PlaceEntry> parsePlaces(JSONObject jSONObject) {
        ArrayList<PlaceEntry> arrayList = new ArrayList<>();
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("predictions");
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(new PlaceEntry(jSONArray.getJSONObject(i).getString("description"), jSONArray.getJSONObject(i).getString("place_id"), jSONArray.getJSONObject(i).getString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @Override
    protected final String buildPlacesUrl(String str) {
        String str2 = null;
        try {
            str2 = "https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=" + ServerConfig.extraParam + "&input=" + URLEncoder.encode(str, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str2;
    }

    @Override
    protected final String buildPlaceDetailsUrl(String str) {
        return "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + str + "&key=" + ServerConfig.extraParam;
    }

    @Override
    protected final GooglePlace parsePlaceDetails(JSONObject jSONObject) {
        try {
            JSONObject jSONObject2 = jSONObject.getJSONObject("result");
            double d = jSONObject2.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double d2 = jSONObject2.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            String optString = jSONObject2.optString("name");
            String optString2 = jSONObject2.optString("place_id");
            String optString3 = jSONObject2.optString("formatted_address");
            GooglePlace googlePlace = new GooglePlace();
            googlePlace.name = optString;
            googlePlace.formattedAddress = optString3;
            googlePlace.googleId = optString2;
            googlePlace.lon = d;
            googlePlace.lat = d2;
            return googlePlace;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Requests the next page of nearby results; retries an invalid token up to the given count.
    final void fetchPage(final String str, final int i) {
        setState(this.context, 2);
        PickerApiClient lorvivelApiClient = this.requester;
        Object tag = this.requestTag;
        PickerApiClient.OperationCallback callback = new PickerApiClient.OperationCallback() {
            @Override
            public final void onResponse(ResponseParser responseParser) {
                PlacesSearchParser placesSearchParser = (PlacesSearchParser) responseParser;
                ArrayList<Node> arrayList = placesSearchParser.places;
                // Pages are appended, so results accumulate across the whole chain.
                if (arrayList != null && arrayList.size() > 0) {
                    PlaceSearch.this.locations.addAll(placesSearchParser.placeSummaries);
                    PlaceSearch.this.places.addAll(arrayList);
                    if (PlaceSearch.this.listener != null) {
                        PlaceSearch.this.listener.onDone();
                    }
                }
                // INVALID_REQUEST retries the same token until i reaches 0. Starting from 3, that
                // allows up to 4 requests for one page before state 3.
                if (placesSearchParser.status.equalsIgnoreCase("INVALID_REQUEST") && str != null && !str.equalsIgnoreCase("")) {
                    if (i > 0) {
                        PlaceSearch.this.fetchPage(str, i - 1);
                    } else {
                        PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                    }
                } else if (placesSearchParser.status.equalsIgnoreCase("OK")) {
                    String nextPageToken = placesSearchParser.nextPageToken;
                    if (nextPageToken == null || nextPageToken.equalsIgnoreCase("")) {
                        PlaceSearch.this.setState(PlaceSearch.this.context, 3);
                    } else {
                        PlaceSearch.this.fetchPage(nextPageToken, 3);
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
        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=" + str + "&sensor=false&key=" + MapUrls.mapsApiKey + "&radius=1000";
        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, 0);
        builder.setTag(tag).setSuccessListener(new NearbySearchListener(lorvivelApiClient, callback)).setErrorListener(new ApiErrorListener(lorvivelApiClient, callback));
        NetworkRequestWrapper.enqueueRequest(context, builder.build());
    }
}
