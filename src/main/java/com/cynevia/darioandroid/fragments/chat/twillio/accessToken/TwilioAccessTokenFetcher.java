package com.cynevia.darioandroid.fragments.chat.twillio.accessToken;

import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.mapper.ServerResponseMapper;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * Fetches the logged-in user's chat access token from the app's backend.
 */
public class TwilioAccessTokenFetcher {

    private final OkHttpClient mOkHttpClient;
    private final DarioHttpApi mDarioHttpApi;

    @Inject
    public TwilioAccessTokenFetcher(OkHttpClient okHttpClient, DarioHttpApi darioHttpApi) {
        mOkHttpClient = okHttpClient;
        mDarioHttpApi = darioHttpApi;
    }

    /**
     * Emits the token once, or an error when the backend refuses or answers no token. The
     * request runs when subscribed, on the subscriber's scheduler.
     */
    public Observable<String> fetchToken() {
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(mDarioHttpApi.getUrlToGetChatAccessToken()).get().build();
            try (Response response = mOkHttpClient.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("chat token request failed: " + response.code());
                }
                String token = ServerResponseMapper.MapServerResponseToJsonDataPrimitive(response.body().string()).getAsString();
                if (token == null || token.isEmpty()) {
                    throw new IOException("no chat token in the response");
                }
                return token;
            }
        });
    }
}
