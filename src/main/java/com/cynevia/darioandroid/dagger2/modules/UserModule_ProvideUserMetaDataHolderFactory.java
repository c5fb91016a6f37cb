/*
 * Supplies UserMetaDataHolder for the Dagger graph by passing the preferences from its provider
 * into UserModule.provideUserMetaDataHolder.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideUserMetaDataHolderFactory
    implements Factory<UserMetaDataHolder> {
  private final UserModule module;

  private final Provider<DarioPreferences> prefProvider;

  public UserModule_ProvideUserMetaDataHolderFactory(
      UserModule module, Provider<DarioPreferences> prefProvider) {
    this.module = module;
    this.prefProvider = prefProvider;
  }

  @Override
  public UserMetaDataHolder get() {
    return Preconditions.checkNotNull(
        module.provideUserMetaDataHolder(prefProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserMetaDataHolder> create(
      UserModule module, Provider<DarioPreferences> prefProvider) {
    return new UserModule_ProvideUserMetaDataHolderFactory(module, prefProvider);
  }
}
