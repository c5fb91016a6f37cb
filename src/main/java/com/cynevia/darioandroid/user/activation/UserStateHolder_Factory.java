/*
 * Dagger factory for UserStateHolder: each get() reads both providers at call time and builds a
 * new holder, which immediately registers on the event bus and subscribes to DB lifecycle events.
 * create is a static alias for the constructor.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.dagger2.components.UserComponent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserStateHolder_Factory implements Factory<UserStateHolder> {
  private final Provider<DarioPreferences> prefsProvider;

  private final Provider<UserComponent.Builder> userComponentBuilderProvider;

  public UserStateHolder_Factory(
      Provider<DarioPreferences> prefsProvider,
      Provider<UserComponent.Builder> userComponentBuilderProvider) {
    this.prefsProvider = prefsProvider;
    this.userComponentBuilderProvider = userComponentBuilderProvider;
  }

  @Override
  public UserStateHolder get() {
    // Each call constructs a new instance; any single-instance guarantee has to come from the
    // component that wraps this factory.
    return new UserStateHolder(prefsProvider.get(), userComponentBuilderProvider.get());
  }

  public static Factory<UserStateHolder> create(
      Provider<DarioPreferences> prefsProvider,
      Provider<UserComponent.Builder> userComponentBuilderProvider) {
    return new UserStateHolder_Factory(prefsProvider, userComponentBuilderProvider);
  }
}
