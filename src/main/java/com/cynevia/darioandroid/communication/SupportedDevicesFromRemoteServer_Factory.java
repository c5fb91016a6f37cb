/*
 * Dagger factory that builds SupportedDevicesFromRemoteServer from two providers. get asks each
 * provider for a value and passes both to the constructor. create wraps a pair of providers in a
 * new factory.
 */
package com.cynevia.darioandroid.communication;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SupportedDevicesFromRemoteServer_Factory implements Factory<SupportedDevicesFromRemoteServer>
{
    private final Provider<DarioHttpApi> mainNetworkHandlerProvider;
    private final Provider<OkHttpClient> httpClientProvider;

    public SupportedDevicesFromRemoteServer_Factory(
            Provider<DarioHttpApi> mainNetworkHandlerProvider,
            Provider<OkHttpClient> httpClientProvider)
    {
        this.mainNetworkHandlerProvider = mainNetworkHandlerProvider;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public SupportedDevicesFromRemoteServer get()
    {
        // Each call constructs a new instance, with no caching, and whether the dependencies are
        // shared depends on the providers.
        return new SupportedDevicesFromRemoteServer(
                mainNetworkHandlerProvider.get(), httpClientProvider.get());
    }

    /**
     * Static entry point for building the factory.
     */
    public static Factory<SupportedDevicesFromRemoteServer> create(
            Provider<DarioHttpApi> mainNetworkHandlerProvider,
            Provider<OkHttpClient> httpClientProvider)
    {
        return new SupportedDevicesFromRemoteServer_Factory(mainNetworkHandlerProvider, httpClientProvider);
    }
}
