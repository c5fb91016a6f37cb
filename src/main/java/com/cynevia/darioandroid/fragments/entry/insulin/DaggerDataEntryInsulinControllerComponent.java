/*
 * Builds the object graph that fills the injected members of a DataEntryInsulinController. The
 * builder must receive DarioAppGlobalComponents, and it creates a default module when none is
 * given. initialize then chains three providers. A factory fetches UserStateHolder from the global
 * components. A module-backed provider of InsulinClearanceDurationModel depends on that factory. A
 * members injector combines this provider with a DataEntryInsulinViewModel factory. inject only
 * hands the controller to that injector.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import com.cynevia.darioandroid.dagger2.components.DarioAppGlobalComponents;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDataEntryInsulinControllerComponent implements DataEntryInsulinControllerComponent {

    /**
     * Created once in initialize and reused by every call to inject.
     */
    private MembersInjector<DataEntryInsulinController>
            dataEntryInsulinControllerMembersInjector;
    private Provider<UserStateHolder> getUserStateManagerProvider;
    private Provider<InsulinClearanceDurationModel> providesDataEntryInsulinViewModelProvider;

    /**
     * Private, so instances come only from Builder.build, which has already checked the required
     * dependency.
     */
    private DaggerDataEntryInsulinControllerComponent(final Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here. The user-state provider must exist before it is passed to the module
     * factory, and that factory must exist before the members injector. Passing a field that is
     * still null would hand null to the next factory.
     */
    private void initialize(final Builder builder) {
        this.getUserStateManagerProvider =
                new Factory<UserStateHolder>() {
                    // Captured when initialize runs, so later changes to the builder do not reach
                    // this factory.
                    private final DarioAppGlobalComponents darioAppGlobalComponents =
                            builder.darioAppGlobalComponents;

                    @Override
                    public UserStateHolder get() {
                        // Asks the global components on every get call, with no caching. It throws
                        // a NullPointerException with this message if they return null.
                        return Preconditions.checkNotNull(
                                darioAppGlobalComponents.getUserStateManager(),
                                "Cannot return null from a non-@Nullable component method");
                    }
                };

        // Wraps the module's provides method; the module is either the one given to the builder or
        // the default created in build.
        this.providesDataEntryInsulinViewModelProvider =
                DataEntryInsulinControllerComponent_DataEntryInsulinModule_ProvidesDataEntryInsulinViewModelFactory
                        .create(
                                builder.dataEntryInsulinModule,
                                getUserStateManagerProvider);

        // DataEntryInsulinViewModel_Factory supplies one member and the clearance-duration
        // provider supplies the other; the injector pulls from both when injectMembers runs.
        this.dataEntryInsulinControllerMembersInjector =
                DataEntryInsulinController_MembersInjector.create(
                        DataEntryInsulinViewModel_Factory.create(),
                        providesDataEntryInsulinViewModelProvider);
    }

    @Override
    public void inject(final DataEntryInsulinController dataEntryInsulinController) {
        // Fills the controller's members from the providers built in initialize.
        dataEntryInsulinControllerMembersInjector.injectMembers(dataEntryInsulinController);
    }

    public static final class Builder {
        private DataEntryInsulinControllerComponent.DataEntryInsulinModule dataEntryInsulinModule;
        private DarioAppGlobalComponents darioAppGlobalComponents;

        private Builder() {
        }

        /**
         * Only DarioAppGlobalComponents is required; a missing module is replaced by a new default
         * instance rather than reported.
         */
        public DataEntryInsulinControllerComponent build() {
            if (dataEntryInsulinModule == null) {
                this.dataEntryInsulinModule = new DataEntryInsulinControllerComponent.DataEntryInsulinModule();
            }
            if (darioAppGlobalComponents == null) {
                throw new IllegalStateException(
                        DarioAppGlobalComponents.class.getCanonicalName() + " must be set");
            }
            return new DaggerDataEntryInsulinControllerComponent(this);
        }

        public Builder dataEntryInsulinModule(
                final DataEntryInsulinControllerComponent.DataEntryInsulinModule dataEntryInsulinModule) {
            // Rejects null at once, so an explicit null module fails here instead of falling back
            // to the default in build.
            this.dataEntryInsulinModule = Preconditions.checkNotNull(dataEntryInsulinModule);
            return this;
        }

        public Builder darioAppGlobalComponents(final DarioAppGlobalComponents darioAppGlobalComponents) {
            // A null argument throws here; leaving the value unset instead fails later in build
            // with an IllegalStateException.
            this.darioAppGlobalComponents = Preconditions.checkNotNull(darioAppGlobalComponents);
            return this;
        }
    }
}
