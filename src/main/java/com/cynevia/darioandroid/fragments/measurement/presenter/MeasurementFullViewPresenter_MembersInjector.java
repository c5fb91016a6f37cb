/*
 * Injects the usageReminderManager field of MeasurementFullViewPresenter from a Provider for
 * Dagger. The instance method rejects a null target with NullPointerException, and the static
 * helper makes the same assignment for a given instance.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

import com.cynevia.darioandroid.usage_reminders.UsageReminderManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeasurementFullViewPresenter_MembersInjector
    implements MembersInjector<MeasurementFullViewPresenter> {
  private final Provider<UsageReminderManager> usageReminderManagerProvider;

  public MeasurementFullViewPresenter_MembersInjector(
      Provider<UsageReminderManager> usageReminderManagerProvider) {
    this.usageReminderManagerProvider = usageReminderManagerProvider;
  }

  public static MembersInjector<MeasurementFullViewPresenter> create(
      Provider<UsageReminderManager> usageReminderManagerProvider) {
    return new MeasurementFullViewPresenter_MembersInjector(usageReminderManagerProvider);
  }

  @Override
  public void injectMembers(MeasurementFullViewPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls provider.get() on every injection; whether that returns a new or shared manager
    // depends on how the provider is scoped.
    instance.usageReminderManager = usageReminderManagerProvider.get();
  }

  /**
   * Has no null check, so a null instance fails with NullPointerException when the field is
   * written.
   */
  public static void injectUsageReminderManager(MeasurementFullViewPresenter instance,
      Provider<UsageReminderManager> usageReminderManagerProvider) {
    instance.usageReminderManager = usageReminderManagerProvider.get();
  }
}
