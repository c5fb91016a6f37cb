/*
 * Builds a DarioResources from the Dario app, the preferences and the notification manager, each
 * taken from its own Provider, and implements Dagger's Factory so the injector can ask it for
 * instances.
 */
package com.cynevia.darioandroid.resource;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DarioResources_Factory implements Factory<DarioResources> {
  private final Provider<Dario> appProvider;

  private final Provider<DarioPreferences> preferencesProvider;

  private final Provider<DarioNotificationManager> darioNotificationManagerProvider;

  public DarioResources_Factory(
      Provider<Dario> appProvider,
      Provider<DarioPreferences> preferencesProvider,
      Provider<DarioNotificationManager> darioNotificationManagerProvider) {
    this.appProvider = appProvider;
    this.preferencesProvider = preferencesProvider;
    this.darioNotificationManagerProvider = darioNotificationManagerProvider;
  }

  @Override
  public DarioResources get() {
    return new DarioResources(
        appProvider.get(),
        preferencesProvider.get(),
        darioNotificationManagerProvider.get());
  }

  /**
   * Only stores the providers; none of them is called until get().
   */
  public static Factory<DarioResources> create(
      Provider<Dario> appProvider,
      Provider<DarioPreferences> preferencesProvider,
      Provider<DarioNotificationManager> darioNotificationManagerProvider) {
    return new DarioResources_Factory(
        appProvider, preferencesProvider, darioNotificationManagerProvider);
  }
}
