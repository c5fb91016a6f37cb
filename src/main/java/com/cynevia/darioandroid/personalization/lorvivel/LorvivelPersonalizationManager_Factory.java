/*
 * A Dagger factory that builds a LorvivelPersonalizationManager from six providers. It pulls each
 * dependency when get is called and passes them in the constructor's argument order.
 */
package com.cynevia.darioandroid.personalization.lorvivel;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class LorvivelPersonalizationManager_Factory implements Factory<LorvivelPersonalizationManager> {
  /**
   * The factory holds providers rather than values, so each get reads whatever the providers
   * return at that moment.
   */
  private final Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider;

  private final Provider<UserStateHolder> stateManagerProvider;

  private final Provider<Dario> appProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<DarioHttpApi> mainHttpHandlerProvider;

  private final Provider<DarioPreferences> prefsProvider;

  public LorvivelPersonalizationManager_Factory(
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider,
      Provider<UserStateHolder> stateManagerProvider,
      Provider<Dario> appProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<DarioHttpApi> mainHttpHandlerProvider,
      Provider<DarioPreferences> prefsProvider) {
    this.firebaseDatabaseManagerProvider = firebaseDatabaseManagerProvider;
    this.stateManagerProvider = stateManagerProvider;
    this.appProvider = appProvider;
    this.httpClientProvider = httpClientProvider;
    this.mainHttpHandlerProvider = mainHttpHandlerProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public LorvivelPersonalizationManager get() {
    // Every call constructs a new manager. Each construction overwrites the manager's static
    // dependency fields and starts another Firebase moments read.
    return new LorvivelPersonalizationManager(
        firebaseDatabaseManagerProvider.get(),
        stateManagerProvider.get(),
        appProvider.get(),
        httpClientProvider.get(),
        mainHttpHandlerProvider.get(),
        prefsProvider.get());
  }

  /**
   * This static helper builds the same factory as the constructor. The arguments must be in the
   * same order.
   */
  public static Factory<LorvivelPersonalizationManager> create(
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider,
      Provider<UserStateHolder> stateManagerProvider,
      Provider<Dario> appProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<DarioHttpApi> mainHttpHandlerProvider,
      Provider<DarioPreferences> prefsProvider) {
    return new LorvivelPersonalizationManager_Factory(firebaseDatabaseManagerProvider, stateManagerProvider, appProvider, httpClientProvider, mainHttpHandlerProvider, prefsProvider);
  }
}
