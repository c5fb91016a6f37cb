/*
 * Dagger factory that builds a FirebaseDatabaseManager from a session-state holder and an HTTP
 * API, each drawn from its provider at the time get() is called.
 */
package com.cynevia.darioandroid.database.firebase;

import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link FirebaseDatabaseManager}.
 */
public final class FirebaseDatabaseManager_Factory implements Factory<FirebaseDatabaseManager> {
  private final Provider<UserStateHolder> userStateHolderProvider;
  private final Provider<DarioHttpApi> mainHttpHandlerProvider;

  public FirebaseDatabaseManager_Factory(Provider<UserStateHolder> userStateHolderProvider, Provider<DarioHttpApi> mainHttpHandlerProvider) {  
    this.userStateHolderProvider = userStateHolderProvider;
    this.mainHttpHandlerProvider = mainHttpHandlerProvider;
  }

  @Override
  public FirebaseDatabaseManager get() {  
    return new FirebaseDatabaseManager(userStateHolderProvider.get(), mainHttpHandlerProvider.get());
  }

  /**
   * Static entry point that only wraps the constructor.
   */
  public static Factory<FirebaseDatabaseManager> create(Provider<UserStateHolder> userStateHolderProvider, Provider<DarioHttpApi> mainHttpHandlerProvider) {  
    return new FirebaseDatabaseManager_Factory(userStateHolderProvider, mainHttpHandlerProvider);
  }
}
