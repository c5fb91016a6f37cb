/*
 * Dagger factory that builds a UserMembershipControl from two providers. Each get call creates a
 * new instance, asking each provider for its dependency at that moment.
 */
package com.cynevia.darioandroid.membership;

import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserMembershipControl_Factory implements Factory<UserMembershipControl> {
  private final Provider<FirebaseDatabaseManager> firebaseDbManagerProvider;
  private final Provider<UserStateHolder> userStateManagerProvider;

  public UserMembershipControl_Factory(
      Provider<FirebaseDatabaseManager> firebaseDbManagerProvider,
      Provider<UserStateHolder> userStateManagerProvider) {
    this.firebaseDbManagerProvider = firebaseDbManagerProvider;
    this.userStateManagerProvider = userStateManagerProvider;
  }

  @Override
  public UserMembershipControl get() {
    return new UserMembershipControl(
        firebaseDbManagerProvider.get(), userStateManagerProvider.get());
  }

  /**
   * Only stores the providers; no dependency is resolved until get is called.
   */
  public static Factory<UserMembershipControl> create(
      Provider<FirebaseDatabaseManager> firebaseDbManagerProvider,
      Provider<UserStateHolder> userStateManagerProvider) {
    return new UserMembershipControl_Factory(firebaseDbManagerProvider, userStateManagerProvider);
  }
}
