/*
 * Dagger factory for InAppScreenUsageReminderUseCase: get() asks the model and queue providers for
 * their current instances and constructs a new use case each time. Any sharing of those
 * dependencies therefore comes only from how the two providers are scoped.
 */
package com.cynevia.darioandroid.usage_reminders;

import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InAppScreenUsageReminderUseCase_Factory
    implements Factory<InAppScreenUsageReminderUseCase> {
  private final Provider<IUsageReminderModelGateway> modelProvider;

  private final Provider<UsageReminderQueueManager> queueProvider;

  public InAppScreenUsageReminderUseCase_Factory(
      Provider<IUsageReminderModelGateway> modelProvider,
      Provider<UsageReminderQueueManager> queueProvider) {
    this.modelProvider = modelProvider;
    this.queueProvider = queueProvider;
  }

  @Override
  public InAppScreenUsageReminderUseCase get() {
    return new InAppScreenUsageReminderUseCase(modelProvider.get(), queueProvider.get());
  }

  /**
   * Static entry used by the component's initialize to wrap the two providers.
   */
  public static Factory<InAppScreenUsageReminderUseCase> create(
      Provider<IUsageReminderModelGateway> modelProvider,
      Provider<UsageReminderQueueManager> queueProvider) {
    return new InAppScreenUsageReminderUseCase_Factory(modelProvider, queueProvider);
  }
}
