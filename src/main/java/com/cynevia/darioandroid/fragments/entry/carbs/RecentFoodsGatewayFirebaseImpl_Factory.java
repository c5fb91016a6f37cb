/*
 * Dagger factory that keeps providers for a UserStateHolder and a FirebaseDatabaseManager; create
 * wraps the two providers, and get pulls an instance from each to build a gateway.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecentFoodsGatewayFirebaseImpl_Factory implements Factory<RecentFoodsGatewayFirebaseImpl> {
  private final Provider<UserStateHolder> userStateHolderProvider;

  private final Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider;

  public RecentFoodsGatewayFirebaseImpl_Factory(
      Provider<UserStateHolder> userStateHolderProvider,
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    this.userStateHolderProvider = userStateHolderProvider;
    this.firebaseDatabaseManagerProvider = firebaseDatabaseManagerProvider;
  }

  @Override
  public RecentFoodsGatewayFirebaseImpl get() {
    // Each call builds a new gateway, and because its constructor subscribes at once, each
    // instance attaches its own listener once a user id arrives.
    return new RecentFoodsGatewayFirebaseImpl(
        userStateHolderProvider.get(), firebaseDatabaseManagerProvider.get());
  }

  public static Factory<RecentFoodsGatewayFirebaseImpl> create(
      Provider<UserStateHolder> userStateHolderProvider,
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    return new RecentFoodsGatewayFirebaseImpl_Factory(
        userStateHolderProvider, firebaseDatabaseManagerProvider);
  }
}
