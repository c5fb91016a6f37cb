package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The backend client, and the OkHttp client whose requests carry the backend's authorization.
 */
@Module
public class NetModule {

    @Provides
    @Singleton
    DarioHttpApi provideMainHttpHAndler(Dario dario) {
        return new DarioHttpApi(dario);
    }

    @Provides
    @Singleton
    OkHttpClient providesOkHttp(final DarioHttpApi httpApi) {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    String authorization = httpApi.getAuthorization();
                    Request request = chain.request();
                    if (authorization != null) {
                        request = request.newBuilder().header("Authorization", authorization).build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }
}
