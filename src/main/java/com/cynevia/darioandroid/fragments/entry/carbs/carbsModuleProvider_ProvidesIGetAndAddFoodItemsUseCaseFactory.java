/*
 * Builds an IGetAndAddFoodItemsUseCase for dependency injection. Each get() pulls a
 * RecentFoodsGateway, a DarioResources and a DBAdapter from their providers and hands them to the
 * carbsModuleProvider method that makes the use case. No instance is kept here, so every get()
 * asks the module again, and a null result from the module becomes an exception.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.resource.DarioResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class carbsModuleProvider_ProvidesIGetAndAddFoodItemsUseCaseFactory implements Factory<IGetAndAddFoodItemsUseCase> {
    private final carbsModuleProvider module;
    private final Provider<RecentFoodsGateway> gwProvider;
    private final Provider<DarioResources> resProvider;
    private final Provider<DBAdapter> dbProvider;

    public carbsModuleProvider_ProvidesIGetAndAddFoodItemsUseCaseFactory(carbsModuleProvider module, Provider<RecentFoodsGateway> gwProvider, Provider<DarioResources> resProvider, Provider<DBAdapter> dbProvider) {
        this.module = module;
        this.gwProvider = gwProvider;
        this.resProvider = resProvider;
        this.dbProvider = dbProvider;
    }

    @Override
    public IGetAndAddFoodItemsUseCase get() {
        // The providers are read in argument order. If the module returns a null use case, this
        // throws with the message below, so the null never reaches the injection site.
        return Preconditions.checkNotNull(
                module.providesIGetAndAddFoodItemsUseCase(gwProvider.get(), resProvider.get(), dbProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static alternative to the constructor that returns the instance typed as Factory.
     */
    public static Factory<IGetAndAddFoodItemsUseCase> create(carbsModuleProvider module, Provider<RecentFoodsGateway> gwProvider, Provider<DarioResources> resProvider, Provider<DBAdapter> dbProvider) {
        return new carbsModuleProvider_ProvidesIGetAndAddFoodItemsUseCaseFactory(module, gwProvider, resProvider, dbProvider);
    }
}
