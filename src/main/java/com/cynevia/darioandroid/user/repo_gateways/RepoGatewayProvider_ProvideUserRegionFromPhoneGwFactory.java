/*
 * Supplies IKnowToGetThePhoneRegionGateway to Dagger through
 * RepoGatewayProvider.provideUserRegionFromPhoneGw, which wraps the Context from the injected
 * provider in a UserRegionFromPhoneGw.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoGatewayProvider_ProvideUserRegionFromPhoneGwFactory implements Factory<IKnowToGetThePhoneRegionGateway> {
  private final RepoGatewayProvider module;

  private final Provider<Context> appContextProvider;

  public RepoGatewayProvider_ProvideUserRegionFromPhoneGwFactory(RepoGatewayProvider module, Provider<Context> appContextProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public IKnowToGetThePhoneRegionGateway get() {
    // The Context provider is consulted on every get, and a new gateway is built each time. A null
    // module result throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideUserRegionFromPhoneGw(appContextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IKnowToGetThePhoneRegionGateway> create(RepoGatewayProvider module, Provider<Context> appContextProvider) {
    return new RepoGatewayProvider_ProvideUserRegionFromPhoneGwFactory(module, appContextProvider);
  }
}
