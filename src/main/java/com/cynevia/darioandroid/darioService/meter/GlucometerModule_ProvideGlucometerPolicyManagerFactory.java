/*
 * Dagger factory that builds a GlucometerPolicyManager through GlucometerModule, resolving the
 * UserStateHolder from its provider and rejecting a null result.
 */
package com.cynevia.darioandroid.darioService.meter;

import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GlucometerModule_ProvideGlucometerPolicyManagerFactory implements Factory<GlucometerPolicyManager> {
  private final GlucometerModule module;
  /**
   * Read on each get rather than at construction, so the holder is resolved only when a manager is
   * requested.
   */
  private final Provider<UserStateHolder> stateManagerProvider;

  public GlucometerModule_ProvideGlucometerPolicyManagerFactory(GlucometerModule module,
      Provider<UserStateHolder> stateManagerProvider) {
    this.module = module;
    this.stateManagerProvider = stateManagerProvider;
  }

  @Override
  public GlucometerPolicyManager get() {
    // Each call yields a new manager from the module; checkNotNull throws NullPointerException
    // with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideGlucometerPolicyManager(stateManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GlucometerPolicyManager> create(GlucometerModule module,
      Provider<UserStateHolder> stateManagerProvider) {
    return new GlucometerModule_ProvideGlucometerPolicyManagerFactory(module, stateManagerProvider);
  }
}
