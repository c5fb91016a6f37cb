/*
 * Supplies LorvivelRepoGateway instances for dependency injection by passing a DBAdapter from the
 * provider to the gateway constructor.
 */
package com.cynevia.darioandroid.personalization.lorvivel;

import com.cynevia.darioandroid.database.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a LorvivelRepoGateway from a DBAdapter supplied by the provider.
 */
public final class LorvivelRepoGateway_Factory implements Factory<LorvivelRepoGateway> {
  private final Provider<DBAdapter> dbProvider;

  public LorvivelRepoGateway_Factory(Provider<DBAdapter> dbProvider) {  
    this.dbProvider = dbProvider;
  }

  @Override
  public LorvivelRepoGateway get() {  
    // Each call asks the provider for a DBAdapter and builds a new gateway, so no gateway is
    // cached here.
    return new LorvivelRepoGateway(dbProvider.get());
  }

  public static Factory<LorvivelRepoGateway> create(Provider<DBAdapter> dbProvider) {  
    return new LorvivelRepoGateway_Factory(dbProvider);
  }
}
