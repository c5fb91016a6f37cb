/*
 * Supplies the SupportedDeviceFromRemoteServiceApi for the phone-lock feature.
 * AndroidPhoneLockProvider.providesSupportedDeviceHandler builds it from a DarioHttpApi and an
 * OkHttpClient taken from injected providers.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.SupportedDeviceFromRemoteServiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AndroidPhoneLockProvider_ProvidesSupportedDeviceHandlerFactory implements Factory<SupportedDeviceFromRemoteServiceApi> {
  private final AndroidPhoneLockProvider module;

  private final Provider<DarioHttpApi> httpApiProvider;

  private final Provider<OkHttpClient> okhttpProvider;

  public AndroidPhoneLockProvider_ProvidesSupportedDeviceHandlerFactory(AndroidPhoneLockProvider module, Provider<DarioHttpApi> httpApiProvider, Provider<OkHttpClient> okhttpProvider) {
    this.module = module;
    this.httpApiProvider = httpApiProvider;
    this.okhttpProvider = okhttpProvider;
  }

  @Override
  public SupportedDeviceFromRemoteServiceApi get() {
    // On every call the HTTP API provider is asked before the OkHttp client provider, and then the
    // module builds the handler. Nothing is cached here, so repeated gets return whatever the
    // module produces per call. A null return throws NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.providesSupportedDeviceHandler(httpApiProvider.get(), okhttpProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SupportedDeviceFromRemoteServiceApi> create(AndroidPhoneLockProvider module, Provider<DarioHttpApi> httpApiProvider, Provider<OkHttpClient> okhttpProvider) {
    return new AndroidPhoneLockProvider_ProvidesSupportedDeviceHandlerFactory(module, httpApiProvider, okhttpProvider);
  }
}
