/*
 * Builds OAuth-signed query URLs for a remote food database and runs food searches, food detail
 * lookups, barcode lookups and autocomplete against it. Every request goes through urlStringFrom.
 * It merges the caller's parameters with format and method, appends them to the environment's food
 * database URL, and signs the result with credentials taken from the FatsecretResponse given to
 * the constructor. That object's region, language, keys, token and timestamp fields are therefore
 * read by the request methods. searchForFood, loadFoodDetails and searchFoodById run on a
 * DarioHttpRequest and report through listeners. autocomplete and searchFoodByBarcode work on the
 * calling thread and return their result directly.
 */
package com.cynevia.darioandroid.fatsecret;

import android.os.Bundle;
import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.barcode.FoodRequestListener;
import com.cynevia.darioandroid.barcode.model.FoodResponse;
import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.DarioHttpRequest;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fatsecret.data.Food;
import com.cynevia.darioandroid.fatsecret.data.Serving;
import com.cynevia.darioandroid.fatsecret.oauth.FatsecretOAuthConsumer;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretResponse;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.resource.DarioResources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodDbClient {
    public static String TAG = "FOOD";
    /**
     * Source of region, language, signing keys, token and timestamp; its fields are read each time
     * a request is built rather than once at construction.
     */
    private FatsecretResponse fatResponse;
    /**
     * Created once in the constructor and shared by every asynchronous request this client starts.
     */
    private DarioHttpApi http;
    private static final String BASE_URL = "https://platform.fatsecret.com/rest/server.api/";
    private static final String FORMAT = "format";
    private static final String METHOD_FOOD_SEARCH = "foods.search";
    private static final String FORMAT_JSON = "json";
    private static final String PARAM_METHOD = "method";
    private static final String PARAM_LANGUAGE = "language";
    private static final String PARAM_REGION = "region";
    private static final String PARAM_SEARCH_EXPRESSION = "search_expression";
    private static final String METHOD_GET_FOOD = "food.get";
    private static final String PARAM_FOOD_ID = "food_id";
    private static final String METHOD_GET_FOOD_ID_FOR_BARCODE = "food.find_id_for_barcode";
    private static final String PARAM_BARCODE = "barcode";
    private static final String PARAM_EXPRESSION = "expression";

    public FoodDbClient(FatsecretResponse fatResponse){
        // The constructor accepts a null fatResponse for logging, but every request method reads
        // its fields, so requests need a non-null value.
        this.http = new DarioHttpApi(Dario.getInstance());
        this.fatResponse = fatResponse;
        // Credentials themselves are not logged
        Log.d(TAG,(fatResponse == null) ? "null" :
                "token set = " + (fatResponse.fat_auth_token != null) +
                        "\nsecret set = " + (fatResponse.fat_auth_secret != null) +
                        "\n consumer key set = " + (fatResponse.fat_consumer_key != null));
    }

    /**
     * Executes search asynchronously.
     *
     * @param expression the query to search.
     * @return Http request object that is executing search
     */
    public DarioHttpRequest searchForFood(String expression, final OnLoadListener listener) {
        Map<String, String> params = new HashMap();
        params.put(PARAM_SEARCH_EXPRESSION, expression);
        addLanguageSupportToRequest(params);

        try {
            // Signing happens here on the calling thread; if it throws, the catch below only
            // prints the trace and the method returns null without calling the listener.
            final String url = urlStringFrom(METHOD_FOOD_SEARCH, params);

            // Success is reported from doHttpRequest itself, so handleSuccess has nothing to do;
            // handleError forwards failures to the listener, cast to Exception.
            DarioHandler cb = new DarioHandler() {
                @Override
                public void handleSuccess() {

                }

                @Override
                public void handleError(Throwable saveException) {
                    listener.onFailWithException((Exception) saveException);
                }
            };

            // The two static data entries are read before the request starts and captured by the
            // anonymous request, so the request body reuses them for every food.
            DBAdapter db = DBAdapter.getInstance(Dario.getInstance());
            final DarioEventStaticDataChange unit = db.getStaticData("sunt");
            final DarioEventStaticDataChange carbsUnit = db.getStaticData("scun");
            DarioResources res = Dario.getInstance().getDarioResources();

            DarioHttpRequest req = new DarioHttpRequest(cb, null) {
                @Override
                protected void doHttpRequest(Bundle responseBundle) throws Exception {
                    FatsecretSearchBaseResponse response = http.getFatSearchSecretResponse(url, this);
                    // Formatting serves only as a validity test: its result is discarded, and any
                    // food whose formatting throws is collected and removed in one pass after the
                    // loop, because removing inside the for-each could disturb the iteration.
                    if(response.hasResults()){
                        // Drop foods whose description cannot be formatted
                        Set<Food> invalidFoods = new HashSet<>();
                        for (Food food : response.getFood()) {
                            try{
                                food.getFormattedDescription(res, carbsUnit, unit);
                            }catch (Exception e){
                                invalidFoods.add(food);
                            }
                        }
                        response.getFood().removeAll(invalidFoods);
                    }
                    // The listener receives the response whether or not it had results, after any
                    // invalid foods have been dropped.
                    listener.onReceiveFatsecretResponse(response);
                }
            };
            req.start();
            return req;
        } catch (Exception e) {
            // Error making request to the API
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The map passed in becomes query parameters through urlStringFrom; region and language are
     * put as they are, including null.
     */
    private void addLanguageSupportToRequest(Map<String, String> headers) {
        headers.put(PARAM_REGION, fatResponse.region);
        headers.put(PARAM_LANGUAGE, fatResponse.language);
    }

    /**
     * Executes search and passes result to the listener.
     *
     * @param food           the food to update with details provided in response.
     * @param listener       to provide details to.
     */
    public void loadFoodDetails(final Food food, final OnLoadListener listener) {
        Map<String, String> params = new HashMap();
        // The food passed in is changed by the request body: its servings are replaced when the
        // response carries any.
        params.put(PARAM_FOOD_ID, food.getId());
        addLanguageSupportToRequest(params);

        try {
            final String url = urlStringFrom(METHOD_GET_FOOD, params);

            DarioHandler cb = new DarioHandler() {
                @Override
                public void handleSuccess() {

                }

                @Override
                public void handleError(Throwable saveException) {
                    listener.onFailWithException((Exception) saveException);
                }
            };

            DarioHttpRequest req = new DarioHttpRequest(cb, null) {
                @Override
                protected void doHttpRequest(Bundle responseBundle) throws Exception {

                    FatsecretSearchBaseResponse response = http.getFatSearchSecretResponse(url,this);

                    // With no servings in the response, the food keeps its existing servings;
                    // otherwise each ServingJson is converted and the new list replaces the old
                    // one.
                    if (response.getServings() != null) {
                        ArrayList<Serving> foodServings = new ArrayList<Serving>();
                        for (FatsecretSearchBaseResponse.ServingJson s : response.getServings()) {
                            foodServings.add(Serving.servingFromResponse(s));
                        }
                        food.setServings(foodServings);
                    }

                    listener.onReceiveFatsecretResponse(response);
                }
            };
            // Unlike searchForFood, the request object is not returned, and a signing failure is
            // only printed without calling the listener.
            req.start();


        } catch (Exception e) {
            // Error making request to the API
            e.printStackTrace();
        }
    }

    /**
     * Connects and reads on the calling thread; sends only region, not language, with the
     * autocomplete method and returns the suggestion strings or null.
     */
    public List<String> autocomplete(String input)  {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            Map<String, String> params = new HashMap();
            params.put("expression", input);
            params.put(PARAM_REGION, fatResponse.region);
            String url = urlStringFrom("foods.autocomplete", params);

            URL urlConn = new URL(url);
            conn = (HttpURLConnection) urlConn.openConnection();
            // HttpURLConnection throws IOException here for error statuses, which leads to the
            // null return below.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
            in.close();
        } catch (MalformedURLException e) {
            Log.e("DADA", "Error processing Places API URL", e);
            return null;
        } catch (IOException e) {
            Log.e("DADA", "Error connecting to Places API", e);
            return null;
        } catch (OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException e) {
            // If signing fails, jsonResults stays empty, so the parsing below throws, is logged,
            // and the method returns null.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        List<String> result = null;
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString()).getJSONObject("suggestions");
            JSONArray suggestionsJson = jsonObj.getJSONArray("suggestion");

            // Extract the suggestions from the results
            result = new ArrayList<String>(suggestionsJson.length());
            for (int i = 0; i < suggestionsJson.length(); i++) {
                result.add(suggestionsJson.get(i).toString());
            }
        } catch (Exception e) {
            Log.e("DADA", "Cannot process JSON results", e);
        }

        return result;
    }

    // Helper methods

    private String urlStringFrom(String method, Map<String, String> headers)
            throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException {

        // The caller's map is copied so adding format and method never alters it; a null map is
        // allowed.
        Map<String, String> params = (headers != null)?new HashMap(headers):new HashMap();
        params.put(FORMAT, FORMAT_JSON);
        params.put(PARAM_METHOD, method);

        // The method name goes into the URL path as well as the method parameter; for food.get the
        // URL is the food database URL plus food.get, with food_id, region, language, format=json
        // and method=food.get as query parameters.
        String url = Dario.ENVIRONMENT.getFoodDatabaseUrl() + method;

        //Build URL with params
        url = OAuth.addQueryParameters(url, params);
        // A new consumer is built on each call from the consumer key and shared secret, then given
        // the token pair, so no signing state carries over between requests.
        FatsecretOAuthConsumer consumer = new FatsecretOAuthConsumer(fatResponse.fat_consumer_key, fatResponse.fat_shared_secret);
        consumer.setTokenWithSecret(fatResponse.fat_auth_token, fatResponse.fat_auth_secret);
        consumer.setTimestamp(fatResponse.midnightGMT);
        // The returned string is the URL with the OAuth parameters added, and it is what every
        // request method fetches.
        url = consumer.sign(url);

        return url;
    }

    /**
     * Returns the raw response body for status 200, and null for any other status or when signing,
     * connecting or reading throws, in which case the exception is logged.
     */
    public String searchFoodByBarcode(String barcode) {
        Log.d(TAG,"searchFoodByBarcode: " + barcode);
        HttpURLConnection conn = null;
        URL barcodeUrl = null;
        String responseString = null;

        Map<String, String> params = new HashMap();
        params.put(PARAM_BARCODE, barcode);
        addLanguageSupportToRequest(params);
        try {
            barcodeUrl = new URL(urlStringFrom(METHOD_GET_FOOD_ID_FOR_BARCODE, params));
            Log.d(TAG,"searchFoodByBarcode url = "+barcodeUrl);
            conn = (HttpURLConnection) barcodeUrl.openConnection();

            int statusCode = conn.getResponseCode();
            Log.d(TAG,"statusCode = "+statusCode + "; " + conn.getResponseMessage());

            if (statusCode == 200) {
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                String result = streamToString(isr);
                isr.close();
                responseString = result;
            } else {
                // The finally block still disconnects before this return takes effect.
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error scanning the barcode " + barcodeUrl, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.d(TAG,"responseString = "+responseString);
        return responseString;
    }

    /**
     * Works like loadFoodDetails, but parses the reply into a FoodResponse and reports through a
     * FoodRequestListener; signing failures are only printed.
     */
    public void searchFoodById(String foodId, final FoodRequestListener listener) {
        Map<String, String> params = new HashMap();
        params.put(PARAM_FOOD_ID, foodId);
        addLanguageSupportToRequest(params);

        try {
            final String url = urlStringFrom(METHOD_GET_FOOD, params);
            Log.d(TAG,"searchFoodById url = "+url);

            // Only handleError is overridden; success is reported directly from doHttpRequest.
            DarioHandler cb = new DarioHandler() {
                @Override
                public void handleError(Throwable saveException) {
                    listener.onFail((Exception) saveException);
                }
            };

            DarioHttpRequest req = new DarioHttpRequest(cb, null) {
                @Override
                protected void doHttpRequest(Bundle responseBundle) throws Exception {

                    FoodResponse response = http.getFatSearchByIdResponse(url,this);

                    listener.onSuccess(response);
                }
            };
            req.start();


        } catch (Exception e) {
            // Error making request to the API
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole reader in 1024-character chunks until read returns -1, yielding an empty
     * string for an empty stream; closing the reader is left to the caller.
     */
    private static String streamToString(Reader in) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buff = new char[1024];
        int read;
        while ((read = in.read(buff)) != -1) {
            builder.append(buff, 0, read);
        }
        return builder.toString();
    }

    /**
     * Callbacks for searchForFood and loadFoodDetails: success receives the parsed response, and
     * failure receives the exception forwarded by the request handler.
     */
    public interface OnLoadListener {
        void onReceiveFatsecretResponse(FatsecretSearchBaseResponse response);
        void onFailWithException(Exception e);
    }
}
