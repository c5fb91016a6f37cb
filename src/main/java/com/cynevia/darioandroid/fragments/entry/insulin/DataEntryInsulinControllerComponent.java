/*
 * Wires a local-scoped injector for the insulin entry controller. It depends on the app-wide
 * global components, which must supply the UserStateHolder. Its module hands out the
 * clearance-duration model taken from the current user's component, and inject fills the
 * controller's injected fields.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import com.cynevia.darioandroid.dagger2.components.DarioAppGlobalComponents;
import com.cynevia.darioandroid.dagger2.scope.LocalScope;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.Component;
import dagger.Module;
import dagger.Provides;

@Component(
        dependencies = DarioAppGlobalComponents.class,
        modules = { DataEntryInsulinControllerComponent.DataEntryInsulinModule.class }
)
@LocalScope
interface DataEntryInsulinControllerComponent {

    void inject(DataEntryInsulinController target);

    @Module
    class DataEntryInsulinModule {

        @Provides
        InsulinClearanceDurationModel providesDataEntryInsulinViewModel(UserStateHolder userStateHolder) {
            // Unscoped, so the holder's user component is asked again on each provision rather
            // than once per component.
            return userStateHolder.getUserComponent().getInsulinClearanceDurationModel();
        }
    }
}
