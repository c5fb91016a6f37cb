/*
 * Supplies an OkHttpClient for the Dagger graph, built by NetModule.providesOkHttp from the
 * DarioHttpApi obtained through its provider.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.communication.DarioHttpApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetModule_ProvidesOkHttpFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  private final Provider<DarioHttpApi> httpApiProvider;

  public NetModule_ProvidesOkHttpFactory(
      NetModule module, Provider<DarioHttpApi> httpApiProvider) {
    this.module = module;
    this.httpApiProvider = httpApiProvider;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.providesOkHttp(httpApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      NetModule module, Provider<DarioHttpApi> httpApiProvider) {
    return new NetModule_ProvidesOkHttpFactory(module, httpApiProvider);
  }
}
