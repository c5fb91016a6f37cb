/*
 * Dagger factory for the usage-reminder model gateway. It holds the module and providers for the
 * Firebase database manager and the Dario object, and on each get() hands their values to
 * provideUsageReminderModelGateway.
 */
package com.cynevia.darioandroid.usage_reminders;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UsageReminderModule_ProvideUsageReminderModelGatewayFactory implements Factory<IUsageReminderModelGateway> {
  private final UsageReminderModule module;

  private final Provider<FirebaseDatabaseManager> dbManagerProvider;

  private final Provider<Dario> darioProvider;

  public UsageReminderModule_ProvideUsageReminderModelGatewayFactory(
      UsageReminderModule module,
      Provider<FirebaseDatabaseManager> dbManagerProvider,
      Provider<Dario> darioProvider) {
    this.module = module;
    this.dbManagerProvider = dbManagerProvider;
    this.darioProvider = darioProvider;
  }

  /**
   * A null result from the module method makes checkNotNull throw with the message below.
   */
  @Override
  public IUsageReminderModelGateway get() {
    return Preconditions.checkNotNull(
        module.provideUsageReminderModelGateway(dbManagerProvider.get(), darioProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that wraps the same constructor and returns the result typed as Factory.
   */
  public static Factory<IUsageReminderModelGateway> create(
      UsageReminderModule module,
      Provider<FirebaseDatabaseManager> dbManagerProvider,
      Provider<Dario> darioProvider) {
    return new UsageReminderModule_ProvideUsageReminderModelGatewayFactory(module, dbManagerProvider, darioProvider);
  }
}
