/*
 * A Dagger factory that builds the in-app messages use case. get takes each dependency from its
 * provider and passes them to the module's provides method. It does no caching of its own, so
 * every get call runs the module method again.
 */
package com.cynevia.darioandroid.inapp;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InappObjectProvider_ProvidesOpenInAppMessagesUseCaseFactory implements Factory<IOpenInAppMessages> {
  /**
   * The module instance whose provides method builds the result.
   */
  private final InappObjectProvider module;
  /**
   * The providers are read only inside get, so each call receives whatever those providers return
   * at that moment.
   */
  private final Provider<InboxMessageDataModel> inAppMessageDataModelProvider;
  private final Provider<Dario> appContextProvider;
  private final Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider;

  public InappObjectProvider_ProvidesOpenInAppMessagesUseCaseFactory(
      InappObjectProvider module,
      Provider<InboxMessageDataModel> inAppMessageDataModelProvider,
      Provider<Dario> appContextProvider,
      Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider) {  
    this.module = module;
    this.inAppMessageDataModelProvider = inAppMessageDataModelProvider;
    this.appContextProvider = appContextProvider;
    this.inappPopUpPolicyManagerProvider = inappPopUpPolicyManagerProvider;
  }

  @Override
  public IOpenInAppMessages get() {  
    // A null result fails with this message, because the provides method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.providesOpenInAppMessagesUseCase(inAppMessageDataModelProvider.get(), appContextProvider.get(), inappPopUpPolicyManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does exactly what the constructor does.
   */
  public static Factory<IOpenInAppMessages> create(
      InappObjectProvider module,
      Provider<InboxMessageDataModel> inAppMessageDataModelProvider,
      Provider<Dario> appContextProvider,
      Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider) {  
    return new InappObjectProvider_ProvidesOpenInAppMessagesUseCaseFactory(module, inAppMessageDataModelProvider, appContextProvider, inappPopUpPolicyManagerProvider);
  }
}
