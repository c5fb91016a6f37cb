/*
 * Dagger factory that obtains a UserActivationStateManager by calling the module's
 * provideUserActivationManager with four dependencies taken from providers. Each get() resolves
 * every provider again and calls the module method. The result is checked for null because the
 * provides method is not marked @Nullable.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.resource.DarioResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserActivationUseCaseProvider_ProvideUserActivationManagerFactory implements Factory<UserActivationStateManager> {
  private final UserActivationUseCaseProvider module;

  private final Provider<UserActivationUseCase> useCaseProvider;

  private final Provider<UserActivationRepo> repoProvider;

  private final Provider<UserStateHolder> userStateHolderProvider;

  private final Provider<DarioResources> resProvider;

  public UserActivationUseCaseProvider_ProvideUserActivationManagerFactory(
      UserActivationUseCaseProvider module,
      Provider<UserActivationUseCase> useCaseProvider,
      Provider<UserActivationRepo> repoProvider,
      Provider<UserStateHolder> userStateHolderProvider,
      Provider<DarioResources> resProvider) {
    this.module = module;
    this.useCaseProvider = useCaseProvider;
    this.repoProvider = repoProvider;
    this.userStateHolderProvider = userStateHolderProvider;
    this.resProvider = resProvider;
  }

  /**
   * Preconditions.checkNotNull turns a null from the module method into a NullPointerException
   * with this message instead of passing null into the graph.
   */
  @Override
  public UserActivationStateManager get() {
    return Preconditions.checkNotNull(
        module.provideUserActivationManager(
            useCaseProvider.get(), repoProvider.get(), userStateHolderProvider.get(), resProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor; it keeps the module and providers and calls none of
   * them until get().
   */
  public static Factory<UserActivationStateManager> create(
      UserActivationUseCaseProvider module,
      Provider<UserActivationUseCase> useCaseProvider,
      Provider<UserActivationRepo> repoProvider,
      Provider<UserStateHolder> userStateHolderProvider,
      Provider<DarioResources> resProvider) {
    return new UserActivationUseCaseProvider_ProvideUserActivationManagerFactory(
        module, useCaseProvider, repoProvider, userStateHolderProvider, resProvider);
  }
}
