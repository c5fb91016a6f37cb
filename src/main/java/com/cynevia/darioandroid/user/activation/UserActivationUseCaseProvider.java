/*
 * Dagger module that binds the activation use case and the state manager in user scope, so a
 * single instance of each is shared within that scope. The manager receives the use case bound
 * here.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.communication.RegionApi;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.SchedulerProvider;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.RegionChangeManager;

import dagger.Module;
import dagger.Provides;

@Module
public class UserActivationUseCaseProvider {
    @Provides
    @UserScope
    UserActivationUseCase provideUserActivationUseCase(
            final RegionChangeManager changeManager,
            final RegionApi regionApi,
            final UserActivationRepo mRepo) {
        // The scheduler comes from the SchedulerProvider singleton rather than from the graph, so
        // lookup results are observed on its UI scheduler.
        return new UserActivationUseCaseImpl(changeManager, regionApi, mRepo, SchedulerProvider.getInstance());
    }

    @Provides
    @UserScope
    UserActivationStateManager provideUserActivationManager(
            final UserActivationUseCase mUseCase,
            final UserActivationRepo mRepo,
            final UserStateHolder mUserStateManager,
            final DarioResources res
    ) {
        // Building the manager here runs its constructor, which subscribes to session-state
        // changes at once.
        return new UserActivationStateManager(mUseCase, mRepo, mUserStateManager, res);
    }
}
