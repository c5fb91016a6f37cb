/*
 * Dagger factory for the module's interactor provider method. get() resolves an
 * InboxMessageDataModel from its provider, passes it to
 * InboxObjectProvider.providesInAppMessageInteractor, and rejects a null result.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InboxObjectProvider_ProvidesInAppMessageInteractorFactory implements Factory<inboxTabMvpContract.inboxTabInteractor> {
  private final InboxObjectProvider module;
  private final Provider<InboxMessageDataModel> inAppMessageDataModelProvider;

  public InboxObjectProvider_ProvidesInAppMessageInteractorFactory(InboxObjectProvider module, Provider<InboxMessageDataModel> inAppMessageDataModelProvider) {
    this.module = module;
    this.inAppMessageDataModelProvider = inAppMessageDataModelProvider;
  }

  @Override
  public inboxTabMvpContract.inboxTabInteractor get() {
    // Each call builds a new InboxMessageInteractor, which starts loading messages straight away.
    // A null result from the module method throws NullPointerException with the given message.
    return Preconditions.checkNotNull(
        module.providesInAppMessageInteractor(inAppMessageDataModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator that builds the same factory as the constructor from the module and the
   * data-model provider.
   */
  public static Factory<inboxTabMvpContract.inboxTabInteractor> create(InboxObjectProvider module, Provider<InboxMessageDataModel> inAppMessageDataModelProvider) {
    return new InboxObjectProvider_ProvidesInAppMessageInteractorFactory(module, inAppMessageDataModelProvider);
  }
}
