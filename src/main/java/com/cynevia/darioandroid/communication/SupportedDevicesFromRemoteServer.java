/*
 * Asks a remote server whether the current device is supported. It sends its brand, model, device,
 * manufacturer and product as query parameters on a GET to the URL from DarioHttpApi.
 * isDeviceSupported returns a deferred Single that runs on the io scheduler when subscribed. A
 * non-successful response becomes an IOException error. A successful body is read as JSON, and the
 * boolean at data.supported is extracted. A body without a "data" field, or text that fails JSON
 * parsing, yields false.
 */
package com.cynevia.darioandroid.communication;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.SchedulerProvider;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Single;

public class SupportedDevicesFromRemoteServer implements SupportedDeviceFromRemoteServiceApi
{
    private final DarioHttpApi mMainNetworkHandler;
    private final OkHttpClient mHttpClient;
    private final SchedulerProvider mScheduler;
    private static final String DEVICE_BRAND = "brand";
    private static final String DEVICE_MODEL = "model";
    private static final String DEVICE_DEVICE = "device";
    private static final String DEVICE_MANUFACTURER = "manufacturer";
    private static final String DEVICE_PRODUCT = "product";

    @Inject
    public SupportedDevicesFromRemoteServer(DarioHttpApi mainNetworkHandler, OkHttpClient httpClient)
    {
        mHttpClient = httpClient;
        // The scheduler provider is created here rather than injected, so callers cannot swap it.
        mScheduler = new SchedulerProvider();
        mMainNetworkHandler = mainNetworkHandler;
    }

    @Override
    public Single<Boolean> isDeviceSupported(@NonNull final String brand, @NonNull final String model, @NonNull final String device,
                                             @NonNull final String manufacturer, @NonNull final String product)
    {

        // Nothing runs until subscription, and exceptions from building, executing or reading
        // become the Single's error.
        return Single.fromCallable(new Callable<Boolean>()
                {
                    @Override
                    public Boolean call() throws Exception
                    {
                        Request request = createHttpRequest(brand, model, device, manufacturer, product);

                        Response response = null;
                        try
                        {
                            response = mHttpClient.newCall(request).execute();
                            // isSuccessful covers the 2xx range, and any other status is reported
                            // as an IOException.
                            if (response.isSuccessful())
                            {
                                // now extract data from body
                                String data = response.body().string();

                                return extractDataArrayFromJson(data);
                            }
                            else
                            {
                                throw new IOException("error in network call");
                            }
                        }
                        finally
                        {
                            // The response is closed on every path, including the thrown
                            // IOException.
                            if (response != null) response.close();
                        }
                    }
                }
        )
                .subscribeOn(mScheduler.io());

    }

    /**
     * Expects a JSON object like {"data":{"supported":true}}. An object without "data" gives
     * false, and a JsonParseException also gives false.
     */
    private Boolean extractDataArrayFromJson(String data)
    {
        JsonParser parser = new JsonParser();
        try
        {
            // The cast assumes the top-level value is an object. A JSON array or primitive would
            // raise ClassCastException, which the catch below does not handle.
            JsonObject obj = (JsonObject) parser.parse(data);
            if (!obj.has("data"))
            {
                return false;
            }

            // If "data" exists but lacks "supported", getAsJsonPrimitive returns null and this
            // line throws, which ends the Single with an error.
            return obj.getAsJsonObject("data").getAsJsonPrimitive("supported").getAsBoolean();
        }
        catch (JsonParseException e)
        {
            return false;
        }
    }


    /**
     * The query parameter names are the DEVICE_ constants, so a call yields a URL ending like
     * ?brand=..&model=..&device=..&manufacturer=..&product=.. on the base query URL.
     */
    private Request createHttpRequest(final String brand, final String model, final String device, final String manufacturer, final String product) throws IOException
    {
        HttpUrl httpUrl = mMainNetworkHandler.getUrlOfUnSupportedDeviceQuery().
                addQueryParameter(DEVICE_BRAND, brand).
                addQueryParameter(DEVICE_MODEL, model).
                addQueryParameter(DEVICE_DEVICE, device).
                addQueryParameter(DEVICE_MANUFACTURER, manufacturer).
                addQueryParameter(DEVICE_PRODUCT, product).
                build();

        return new Request.Builder().
                get().
                url(httpUrl).
                build();

    }


}
