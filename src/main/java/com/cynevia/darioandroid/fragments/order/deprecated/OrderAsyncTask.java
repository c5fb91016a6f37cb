/*
 * Sends an order on a background thread and reports the outcome on the main thread through two
 * abstract callbacks. start runs the task on the shared thread pool with five strings in a fixed
 * order. doInBackground turns any exception into an error response. onPostExecute treats only HTTP
 * 200 as success.
 */
package com.cynevia.darioandroid.fragments.order.deprecated;

import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;

import java.net.HttpURLConnection;

public abstract class OrderAsyncTask extends AsyncTask<String, Void, OrderResponse> {

    @Override
    protected OrderResponse doInBackground(String... params) {
        DarioHttpApi httpApi = new DarioHttpApi(Dario.getInstance());

        OrderResponse response = null;

        try {
            // extract order parameters
            String orderKey = params[0];
            String name = params[1];
            String email = params[2];
            String regionKey = params[3];
            String phoneNumber = params[4];

            response = httpApi.makeOrder(orderKey, name, email, regionKey, phoneNumber);
        } catch (Exception ex) {
            // creating error OrderResponse
            response = new OrderResponse();
            response.description = ex.getMessage();
            response.error = ex.toString();
        }
        return response;
    }

    /**
     * After calling start() and asynchronously completing.
     */
    @Override
    protected void onPostExecute(OrderResponse response) {
        // A null response or any status other than 200 goes to onOrderError.
        if (response != null && response.status == HttpURLConnection.HTTP_OK) {
            onOrderSuccess();
        } else {
            onOrderError(response);
        }
    }

    public abstract void onOrderError(OrderResponse response);

    public abstract void onOrderSuccess();

    public OrderAsyncTask start(String... params) {
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing behind
        // them on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
