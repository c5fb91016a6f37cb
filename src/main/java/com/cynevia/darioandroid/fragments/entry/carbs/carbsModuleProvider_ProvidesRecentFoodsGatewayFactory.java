/*
 * Builds a RecentFoodsGateway for dependency injection. Each get() pulls a UserStateHolder and a
 * FirebaseDatabaseManager from their providers and passes them to the carbsModuleProvider method
 * that makes the gateway. No instance is kept, so any caching is left to the providers and the
 * module, and a null gateway becomes an exception.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class carbsModuleProvider_ProvidesRecentFoodsGatewayFactory implements Factory<RecentFoodsGateway> {
    private final carbsModuleProvider module;
    private final Provider<UserStateHolder> userStateHolderProvider;
    private final Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider;

    public carbsModuleProvider_ProvidesRecentFoodsGatewayFactory(carbsModuleProvider module, Provider<UserStateHolder> userStateHolderProvider, Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
        this.module = module;
        this.userStateHolderProvider = userStateHolderProvider;
        this.firebaseDatabaseManagerProvider = firebaseDatabaseManagerProvider;
    }

    @Override
    public RecentFoodsGateway get() {
        // Both providers are read fresh on every call. If the module returns a null gateway, this
        // throws with the message below instead of returning it.
        return Preconditions.checkNotNull(
                module.providesRecentFoodsGateway(userStateHolderProvider.get(), firebaseDatabaseManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static alternative to the constructor that returns the instance typed as Factory.
     */
    public static Factory<RecentFoodsGateway> create(carbsModuleProvider module, Provider<UserStateHolder> userStateHolderProvider, Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
        return new carbsModuleProvider_ProvidesRecentFoodsGatewayFactory(module, userStateHolderProvider, firebaseDatabaseManagerProvider);
    }
}
