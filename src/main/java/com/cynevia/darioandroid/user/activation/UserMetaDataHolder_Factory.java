/*
 * Dagger factory that builds a new UserMetaDataHolder through its injectable constructor from the
 * preferences and database providers.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserMetaDataHolder_Factory implements Factory<UserMetaDataHolder> {
  private final Provider<DarioPreferences> prefsProvider;

  private final Provider<DBAdapter> mDbProvider;

  public UserMetaDataHolder_Factory(
      Provider<DarioPreferences> prefsProvider, Provider<DBAdapter> mDbProvider) {
    this.prefsProvider = prefsProvider;
    this.mDbProvider = mDbProvider;
  }

  @Override
  public UserMetaDataHolder get() {
    // Both providers are resolved on every call, so each get() returns a new holder.
    return new UserMetaDataHolder(prefsProvider.get(), mDbProvider.get());
  }

  public static Factory<UserMetaDataHolder> create(
      Provider<DarioPreferences> prefsProvider, Provider<DBAdapter> mDbProvider) {
    return new UserMetaDataHolder_Factory(prefsProvider, mDbProvider);
  }
}
