/*
 * Builds InboxMessageFirebaseDataModelImpl instances for Dagger. Each get() call pulls a
 * FirebaseDatabaseManager from the stored provider and passes it to a new data model, so this
 * factory keeps no instance of its own.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxMessageFirebaseDataModelImpl_Factory implements Factory<InboxMessageFirebaseDataModelImpl> {
  private final Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider;

  public InboxMessageFirebaseDataModelImpl_Factory(
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    this.firebaseDatabaseManagerProvider = firebaseDatabaseManagerProvider;
  }

  @Override
  public InboxMessageFirebaseDataModelImpl get() {
    return new InboxMessageFirebaseDataModelImpl(firebaseDatabaseManagerProvider.get());
  }

  /**
   * Static creator that returns the same kind of factory as the constructor does, typed as the
   * Dagger Factory interface.
   */
  public static Factory<InboxMessageFirebaseDataModelImpl> create(
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    return new InboxMessageFirebaseDataModelImpl_Factory(firebaseDatabaseManagerProvider);
  }
}
