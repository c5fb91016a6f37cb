package com.cynevia.darioandroid.fragments.chat.twillio.accessToken;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory for TwilioTokenStorageManager's @Inject constructor; each get() builds a new manager.
 */
public final class TwilioTokenStorageManager_Factory implements Factory<TwilioTokenStorageManager> {
  private final Provider<Context> contextProvider;

  public TwilioTokenStorageManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TwilioTokenStorageManager get() {
    return new TwilioTokenStorageManager(contextProvider.get());
  }

  public static Factory<TwilioTokenStorageManager> create(Provider<Context> contextProvider) {
    return new TwilioTokenStorageManager_Factory(contextProvider);
  }
}
