/*
 * Builds UserRegionRepoGateway through its @Inject constructor, asking the database provider and
 * then the preferences provider on each get. Each call returns a new gateway. This path calls the
 * constructor directly, while RepoGatewayProvider reaches the same constructor through its module
 * method.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRegionRepoGateway_Factory implements Factory<UserRegionRepoGateway> {
  private final Provider<DBAdapter> dbProvider;

  private final Provider<DarioPreferences> prefProvider;

  public UserRegionRepoGateway_Factory(Provider<DBAdapter> dbProvider, Provider<DarioPreferences> prefProvider) {
    this.dbProvider = dbProvider;
    this.prefProvider = prefProvider;
  }

  @Override
  public UserRegionRepoGateway get() {
    return new UserRegionRepoGateway(dbProvider.get(), prefProvider.get());
  }

  public static Factory<UserRegionRepoGateway> create(Provider<DBAdapter> dbProvider, Provider<DarioPreferences> prefProvider) {
    return new UserRegionRepoGateway_Factory(dbProvider, prefProvider);
  }
}
