/*
 * Looks up which region a meter belongs to by POSTing its serial number to the region-finder URL.
 * The result is parsed into RegionApiResponse. getCountryOfMeter returns a deferred Single that
 * does nothing until subscribed. It then builds the request, executes it on the provider's io
 * scheduler, parses the body with Gson and closes the response. Any failure surfaces as the
 * Single's error.
 */
package com.cynevia.darioandroid.communication;

import com.google.gson.Gson;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.ISchedulerProvider;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;

public class RegionApiService implements RegionApi
{
    public RegionApiService(ISchedulerProvider schedulerProvider, Dario context)
    {
        mApplicationContext = context;
        // Read, write and connect timeouts are each 30000 ms, or 30 seconds.
        client = new OkHttpClient.Builder()
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        this.mScheduler = schedulerProvider;
    }

    private final ISchedulerProvider mScheduler;
    private final OkHttpClient client;
    private Dario mApplicationContext;

    @Override
    public Single<RegionApiResponse> getCountryOfMeter(String meterSerialNumber)
    {

        // fromCallable defers all the work, including request building, until subscription, and
        // any thrown exception becomes the Single's error.
        return Single.fromCallable(new Callable<RegionApiResponse>()
        {
            @Override
            public RegionApiResponse call() throws Exception
            {
                Request request = createHttpRequest(meterSerialNumber);
                // execute http request
                Response response = null;
                try
                {
                    response = client.newCall(request).execute();

                    // The body is parsed whatever the HTTP status code, so an error body is also
                    // handed to Gson.
                    String data = response.body().string();

                    return new Gson().fromJson(data, RegionApiResponse.class);


                }
                finally
                {
                    // Closing in finally releases the connection on success and on parse failure
                    // alike.
                    if (response != null) response.close();
                }
            }
        })
                .subscribeOn(mScheduler.io());

    }

    /**
     * Builds a POST whose JSON body has the single field "gm" holding the serial number, for
     * example {"gm":"ABC123"}.
     */
    private Request createHttpRequest(final String gmSerialNumber) throws JSONException
    {
        try
        {
            HttpUrl defaultServerHttpUrl = (new DarioHttpApi(mApplicationContext)).getUrlOfRegionFinderApi();

            JSONObject params = new JSONObject();
            params.put("gm", gmSerialNumber);


            MediaType JSON = MediaType.parse("application/json; charset=utf-8");


            RequestBody body = RequestBody.create(JSON, params.toString());
            return new Request.Builder().post(body).url(defaultServerHttpUrl).build();
        }
        catch (IOException e)
        {
            // Only the cause of the IOException is logged, and control then falls through to the
            // unchecked exception below.
            DarioUtils.logException("exception in createHttpRequest: ", e.getCause());
        }

        // Reached only after an IOException from the URL lookup. A JSONException from put
        // propagates through the throws clause instead.
        throw new RuntimeException();
    }

}
