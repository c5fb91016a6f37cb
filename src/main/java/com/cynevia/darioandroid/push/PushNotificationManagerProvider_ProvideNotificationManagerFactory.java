/*
 * Supplies IPushNotificationManager by calling the module's provide method with values pulled from
 * five providers. create and the constructor only store the module and providers, and all the work
 * happens in get. Each get call asks every provider again and calls the module anew, so nothing is
 * cached here.
 */
package com.cynevia.darioandroid.push;

import android.app.Application;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.push.statistics.IFetchMeasurementStatisticsForPushServiceUseCase;
import com.cynevia.darioandroid.resource.DarioResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushNotificationManagerProvider_ProvideNotificationManagerFactory implements Factory<IPushNotificationManager> {
  /**
   * Module whose provideNotificationManager does the actual construction.
   */
  private final PushNotificationManagerProvider module;

  private final Provider<Application> applicationProvider;

  private final Provider<DarioResources> resProvider;

  private final Provider<DarioNotificationManager> darioNotificationManagerProvider;

  private final Provider<IFetchMeasurementStatisticsForPushServiceUseCase> fetchMeasurementStatisticsForPushServiceUseCaseProvider;

  private final Provider<DarioPreferences> prefsProvider;

  public PushNotificationManagerProvider_ProvideNotificationManagerFactory(PushNotificationManagerProvider module, Provider<Application> applicationProvider, Provider<DarioResources> resProvider, Provider<DarioNotificationManager> darioNotificationManagerProvider, Provider<IFetchMeasurementStatisticsForPushServiceUseCase> fetchMeasurementStatisticsForPushServiceUseCaseProvider, Provider<DarioPreferences> prefsProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.resProvider = resProvider;
    this.darioNotificationManagerProvider = darioNotificationManagerProvider;
    this.fetchMeasurementStatisticsForPushServiceUseCaseProvider = fetchMeasurementStatisticsForPushServiceUseCaseProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public IPushNotificationManager get() {
    // If the module returns null, this throws NullPointerException with the given message instead
    // of returning it. Dependencies are pulled in constructor-argument order, application first
    // and preferences last.
    return Preconditions.checkNotNull(
        module.provideNotificationManager(applicationProvider.get(), resProvider.get(), darioNotificationManagerProvider.get(), fetchMeasurementStatisticsForPushServiceUseCaseProvider.get(), prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, taking the same module and providers in the
   * same order.
   */
  public static Factory<IPushNotificationManager> create(PushNotificationManagerProvider module, Provider<Application> applicationProvider, Provider<DarioResources> resProvider, Provider<DarioNotificationManager> darioNotificationManagerProvider, Provider<IFetchMeasurementStatisticsForPushServiceUseCase> fetchMeasurementStatisticsForPushServiceUseCaseProvider, Provider<DarioPreferences> prefsProvider) {
    return new PushNotificationManagerProvider_ProvideNotificationManagerFactory(module, applicationProvider, resProvider, darioNotificationManagerProvider, fetchMeasurementStatisticsForPushServiceUseCaseProvider, prefsProvider);
  }
}
