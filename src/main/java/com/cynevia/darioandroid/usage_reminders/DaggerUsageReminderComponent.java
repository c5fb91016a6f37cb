/*
 * Builds the object graph for usage reminders and injects the measurement presenter. initialize
 * wires the providers once: the queue manager, model gateway and usage reminder manager are
 * wrapped in DoubleCheck, so each is created at most once per component instance, while the in-app
 * screen use case is built anew on every get. The Firebase manager and Dario app are pulled from
 * DarioAppGlobalComponents on each request. Builder.build requires both the module and the global
 * components, and inject only sets the presenter's members from the reminder manager provider.
 */
package com.cynevia.darioandroid.usage_reminders;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.dagger2.components.DarioAppGlobalComponents;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fragments.measurement.presenter.MeasurementFullViewPresenter;
import com.cynevia.darioandroid.fragments.measurement.presenter.MeasurementFullViewPresenter_MembersInjector;
import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * simple dagger component implementation
 * module must be here, but dependencies are all global component dependencies
 */
public final class DaggerUsageReminderComponent implements UsageReminderComponent {
  private Provider<UsageReminderQueueManager> usageReminderQueueManagerProvider;

  private Provider<FirebaseDatabaseManager> getFirebaseDatabaseManagerProvider;

  private Provider<Dario> getAppProvider;

  private Provider<IUsageReminderModelGateway> provideUsageReminderModelGatewayProvider;

  private Provider<InAppScreenUsageReminderUseCase> inAppScreenUsageReminderUseCaseProvider;

  private Provider<UsageReminderManager> provideUsageReminderManagerProvider;

  private MembersInjector<MeasurementFullViewPresenter> measurementFullViewPresenterMembersInjector;

  private DaggerUsageReminderComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters: each create call captures the provider fields as they are at that
   * moment. A provider must therefore be assigned before any later provider that depends on it, or
   * the dependent would hold null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The no-op members injector means the queue manager gets no field injection after
    // construction.
    this.usageReminderQueueManagerProvider =
        DoubleCheck.provider(
            UsageReminderQueueManager_Factory.create(
                MembersInjectors.<UsageReminderQueueManager>noOp()));
    // Each adapter copies the global component reference from the builder now and checks every
    // returned value, throwing NullPointerException with the given message if the global component
    // returns null.
    this.getFirebaseDatabaseManagerProvider =
        new Factory<FirebaseDatabaseManager>() {
          private final DarioAppGlobalComponents darioAppGlobalComponents =
              builder.darioAppGlobalComponents;

          @Override
          public FirebaseDatabaseManager get() {
            return Preconditions.checkNotNull(
                darioAppGlobalComponents.getFirebaseDatabaseManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getAppProvider =
        new Factory<Dario>() {
          private final DarioAppGlobalComponents darioAppGlobalComponents =
              builder.darioAppGlobalComponents;

          @Override
          public Dario get() {
            return Preconditions.checkNotNull(
                darioAppGlobalComponents.getApp(), "Cannot return null from a non-@Nullable component method");
          }
        };
    this.provideUsageReminderModelGatewayProvider =
        DoubleCheck.provider(
            UsageReminderModule_ProvideUsageReminderModelGatewayFactory.create(
                builder.usageReminderModule,
                getFirebaseDatabaseManagerProvider,
                getAppProvider));
    // Unscoped, so each get() on this provider constructs a new InAppScreenUsageReminderUseCase
    // with the shared gateway and queue.
    this.inAppScreenUsageReminderUseCaseProvider =
        InAppScreenUsageReminderUseCase_Factory.create(
            provideUsageReminderModelGatewayProvider, usageReminderQueueManagerProvider);
    this.provideUsageReminderManagerProvider =
        DoubleCheck.provider(
            UsageReminderModule_ProvideUsageReminderManagerFactory.create(
                builder.usageReminderModule,
                usageReminderQueueManagerProvider,
                provideUsageReminderModelGatewayProvider,
                inAppScreenUsageReminderUseCaseProvider));
    this.measurementFullViewPresenterMembersInjector =
        MeasurementFullViewPresenter_MembersInjector.create(provideUsageReminderManagerProvider);
  }

  @Override
  public void inject(MeasurementFullViewPresenter presenter) {
    measurementFullViewPresenterMembersInjector.injectMembers(presenter);
  }

  public static final class Builder {
    private UsageReminderModule usageReminderModule;

    private DarioAppGlobalComponents darioAppGlobalComponents;

    private Builder() {}

    /**
     * Both setters reject null at call time; build checks that each was called and throws
     * IllegalStateException naming the missing type.
     */
    public UsageReminderComponent build() {
      if (usageReminderModule == null) {
        throw new IllegalStateException(
            UsageReminderModule.class.getCanonicalName() + " must be set");
      }
      if (darioAppGlobalComponents == null) {
        throw new IllegalStateException(
            DarioAppGlobalComponents.class.getCanonicalName() + " must be set");
      }
      return new DaggerUsageReminderComponent(this);
    }

    public Builder usageReminderModule(UsageReminderModule usageReminderModule) {
      this.usageReminderModule = Preconditions.checkNotNull(usageReminderModule);
      return this;
    }

    public Builder darioAppGlobalComponents(DarioAppGlobalComponents darioAppGlobalComponents) {
      this.darioAppGlobalComponents = Preconditions.checkNotNull(darioAppGlobalComponents);
      return this;
    }
  }
}
