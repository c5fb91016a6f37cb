/*
 * Dagger factory for the screen's UsageReminderManager. It holds the module plus one provider each
 * for the queue, the model gateway and the in-app screen use case. Each get() pulls the current
 * values from those providers and passes them to provideUsageReminderManager, which supplies the
 * screen name and resources itself.
 */
package com.cynevia.darioandroid.usage_reminders;

import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UsageReminderModule_ProvideUsageReminderManagerFactory implements Factory<UsageReminderManager> {
  private final UsageReminderModule module;

  private final Provider<UsageReminderQueueManager> queueProvider;

  private final Provider<IUsageReminderModelGateway> modelProvider;

  private final Provider<InAppScreenUsageReminderUseCase> inAppScreenUseCaseProvider;

  public UsageReminderModule_ProvideUsageReminderManagerFactory(
      UsageReminderModule module,
      Provider<UsageReminderQueueManager> queueProvider,
      Provider<IUsageReminderModelGateway> modelProvider,
      Provider<InAppScreenUsageReminderUseCase> inAppScreenUseCaseProvider) {
    this.module = module;
    this.queueProvider = queueProvider;
    this.modelProvider = modelProvider;
    this.inAppScreenUseCaseProvider = inAppScreenUseCaseProvider;
  }

  /**
   * If the module method returns null, checkNotNull throws with the message below instead of
   * handing null to whatever depends on the manager.
   */
  @Override
  public UsageReminderManager get() {
    return Preconditions.checkNotNull(
        module.provideUsageReminderManager(
            queueProvider.get(), modelProvider.get(), inAppScreenUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that wraps the same constructor and returns the result typed as Factory.
   */
  public static Factory<UsageReminderManager> create(
      UsageReminderModule module,
      Provider<UsageReminderQueueManager> queueProvider,
      Provider<IUsageReminderModelGateway> modelProvider,
      Provider<InAppScreenUsageReminderUseCase> inAppScreenUseCaseProvider) {
    return new UsageReminderModule_ProvideUsageReminderManagerFactory(module, queueProvider, modelProvider, inAppScreenUseCaseProvider);
  }
}
