/*
 * Builds UserAuditRepoGatewayImpl for Dagger through its @Inject constructor. The DBAdapter
 * provider is asked on each get, so each call yields a new gateway over whichever adapter that
 * provider returns.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import com.cynevia.darioandroid.database.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAuditRepoGatewayImpl_Factory implements Factory<UserAuditRepoGatewayImpl> {
  private final Provider<DBAdapter> dbProvider;

  public UserAuditRepoGatewayImpl_Factory(Provider<DBAdapter> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public UserAuditRepoGatewayImpl get() {
    return new UserAuditRepoGatewayImpl(dbProvider.get());
  }

  public static Factory<UserAuditRepoGatewayImpl> create(Provider<DBAdapter> dbProvider) {
    return new UserAuditRepoGatewayImpl_Factory(dbProvider);
  }
}
