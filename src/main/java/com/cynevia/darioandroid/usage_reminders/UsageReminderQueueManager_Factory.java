/*
 * Dagger factory that creates a new UsageReminderQueueManager on every get() and runs the members
 * injector over it before returning it.
 */
package com.cynevia.darioandroid.usage_reminders;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class UsageReminderQueueManager_Factory implements Factory<UsageReminderQueueManager> {
  private final MembersInjector<UsageReminderQueueManager> usageReminderQueueManagerMembersInjector;

  public UsageReminderQueueManager_Factory(
      MembersInjector<UsageReminderQueueManager> usageReminderQueueManagerMembersInjector) {
    this.usageReminderQueueManagerMembersInjector = usageReminderQueueManagerMembersInjector;
  }

  /**
   * Two get() calls give two separate queue managers, each with its own queue, semaphore and
   * consumer thread.
   */
  @Override
  public UsageReminderQueueManager get() {
    return MembersInjectors.injectMembers(
        usageReminderQueueManagerMembersInjector, new UsageReminderQueueManager());
  }

  public static Factory<UsageReminderQueueManager> create(
      MembersInjector<UsageReminderQueueManager> usageReminderQueueManagerMembersInjector) {
    return new UsageReminderQueueManager_Factory(usageReminderQueueManagerMembersInjector);
  }
}
