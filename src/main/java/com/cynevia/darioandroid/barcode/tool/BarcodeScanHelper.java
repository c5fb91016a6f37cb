/*
 * Resolves a scanned barcode to food details in two steps. A background task asks the food
 * database client for the barcode's JSON and pulls the food id out of it. Back on the main thread,
 * it hands that id and the listener to the client's id lookup. Only one barcode task is tracked at
 * a time, and starting a new search or calling clearTasks cancels the pending one. A missing JSON
 * reply or food id reaches the listener as onFail.
 */
package com.cynevia.darioandroid.barcode.tool;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.barcode.FoodRequestListener;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;

public class BarcodeScanHelper {

    private static final String FOOD_ID = "food_id";
    private static final String VALUE = "value";
    /**
     * The single in-flight barcode task, or null once it has finished or been cancelled.
     */
    private AsyncTask requestTask;

    public void searchFoodByBarcode(final FoodDbClient foodDbClient, String barcode,
                                    final FoodRequestListener callback) {
        // Cancelling the earlier task keeps its onPostExecute from running, so a stale result
        // cannot reach a callback after this search starts.
        clearTasks();
        requestTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String barcodeValue = params[0];
                String jsonString = foodDbClient.searchFoodByBarcode(barcodeValue);
                if (jsonString == null) {
                    return null;
                }
                String value = getResponseValue(jsonString);
                Log.d(FoodDbClient.TAG, VALUE + " = " + value);
                return value;
            }

            @Override
            protected void onPostExecute(String foodId) {
                // Cleared before continuing so a later clearTasks does not try to cancel a task
                // that has already finished.
                requestTask = null;
                if (foodId != null) {
                    searchForFoodById(foodDbClient, foodId, callback);
                } else {
                    callback.onFail(new Exception("FoodId wasn't found"));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, barcode);
    }

    private void searchForFoodById(final FoodDbClient client, String foodId,
                                   final FoodRequestListener callback) {
        Log.d(FoodDbClient.TAG, "searchForFoodById: foodId = " + foodId);
        client.searchFoodById(foodId, callback);
    }

    /**
     * Expects a shape like {"food_id": {"value": "123"}} and returns "123"; any other shape yields
     * null, which the caller reports as a failure.
     */
    private String getResponseValue(String responseJSONString) {
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(responseJSONString);

        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return null;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement foodIdElement = jsonObject.get(FOOD_ID);
        if (foodIdElement == null || !foodIdElement.isJsonObject()) {
            return null;
        }

        JsonElement valueElement = foodIdElement.getAsJsonObject().get(VALUE);
        if (valueElement != null) {
            return valueElement.getAsString();
        }
        return null;
    }

    public void clearTasks() {
        if (requestTask != null) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }
}
