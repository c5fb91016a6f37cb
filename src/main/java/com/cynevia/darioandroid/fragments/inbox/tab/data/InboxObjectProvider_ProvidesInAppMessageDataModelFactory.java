/*
 * Dagger factory for the module's data-model provider method. get() asks the
 * FirebaseDatabaseManager provider for a manager, passes it to
 * InboxObjectProvider.providesInAppMessageDataModel, and rejects a null result.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InboxObjectProvider_ProvidesInAppMessageDataModelFactory implements Factory<InboxMessageDataModel> {
  private final InboxObjectProvider module;
  private final Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider;

  public InboxObjectProvider_ProvidesInAppMessageDataModelFactory(InboxObjectProvider module, Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    this.module = module;
    this.firebaseDatabaseManagerProvider = firebaseDatabaseManagerProvider;
  }

  @Override
  public InboxMessageDataModel get() {
    // checkNotNull throws NullPointerException with the given message if the module method returns
    // null, because that method is not marked @Nullable. The manager provider is resolved before
    // the module method runs.
    return Preconditions.checkNotNull(
        module.providesInAppMessageDataModel(firebaseDatabaseManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator that builds the same factory as the constructor from the module and the manager
   * provider.
   */
  public static Factory<InboxMessageDataModel> create(InboxObjectProvider module, Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    return new InboxObjectProvider_ProvidesInAppMessageDataModelFactory(module, firebaseDatabaseManagerProvider);
  }
}
