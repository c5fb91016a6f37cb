package com.cynevia.darioandroid.fragments.chat.twillio.accessToken;

import com.cynevia.darioandroid.communication.DarioHttpApi;

import dagger.internal.Factory;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

/**
 * Factory for TwilioAccessTokenFetcher's @Inject constructor; each get() builds a new fetcher.
 */
public final class TwilioAccessTokenFetcher_Factory implements Factory<TwilioAccessTokenFetcher> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<DarioHttpApi> darioHttpApiProvider;

  public TwilioAccessTokenFetcher_Factory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<DarioHttpApi> darioHttpApiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.darioHttpApiProvider = darioHttpApiProvider;
  }

  @Override
  public TwilioAccessTokenFetcher get() {
    return new TwilioAccessTokenFetcher(okHttpClientProvider.get(), darioHttpApiProvider.get());
  }

  public static Factory<TwilioAccessTokenFetcher> create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<DarioHttpApi> darioHttpApiProvider) {
    return new TwilioAccessTokenFetcher_Factory(okHttpClientProvider, darioHttpApiProvider);
  }
}
