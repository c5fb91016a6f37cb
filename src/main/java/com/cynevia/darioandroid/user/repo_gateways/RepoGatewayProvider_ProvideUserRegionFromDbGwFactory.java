/*
 * Supplies IKnowToGetTheUserRegionGateway to Dagger by taking a DBAdapter and DarioPreferences
 * from providers. It passes them to RepoGatewayProvider.provideUserRegionFromDbGw, which builds a
 * UserRegionRepoGateway.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.DBAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoGatewayProvider_ProvideUserRegionFromDbGwFactory implements Factory<IKnowToGetTheUserRegionGateway> {
  private final RepoGatewayProvider module;

  private final Provider<DBAdapter> dbProvider;

  private final Provider<DarioPreferences> prefProvider;

  public RepoGatewayProvider_ProvideUserRegionFromDbGwFactory(RepoGatewayProvider module, Provider<DBAdapter> dbProvider, Provider<DarioPreferences> prefProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.prefProvider = prefProvider;
  }

  @Override
  public IKnowToGetTheUserRegionGateway get() {
    // Both providers are asked on every get, so each call can produce a new gateway. The gateway
    // holds the DBAdapter only weakly, so the adapter must be kept alive elsewhere for lookups to
    // reach the database. A null module result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideUserRegionFromDbGw(dbProvider.get(), prefProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IKnowToGetTheUserRegionGateway> create(RepoGatewayProvider module, Provider<DBAdapter> dbProvider, Provider<DarioPreferences> prefProvider) {
    return new RepoGatewayProvider_ProvideUserRegionFromDbGwFactory(module, dbProvider, prefProvider);
  }
}
