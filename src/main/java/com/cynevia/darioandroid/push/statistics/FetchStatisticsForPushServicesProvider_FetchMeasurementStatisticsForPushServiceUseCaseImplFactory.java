/*
 * Dagger factory for the module's statistics binding. It keeps the module and two providers. Each
 * get() pulls fresh dependencies from the providers, passes them to the module's provides method
 * and rejects a null result.
 */
package com.cynevia.darioandroid.push.statistics;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetchStatisticsForPushServicesProvider_FetchMeasurementStatisticsForPushServiceUseCaseImplFactory
        implements Factory<IFetchMeasurementStatisticsForPushServiceUseCase> {
    private final FetchStatisticsForPushServicesProvider module;
    private final Provider<UserStateHolder> stateHolderProvider;
    private final Provider<DarioPreferences> sharedPrefsProvider;

    public FetchStatisticsForPushServicesProvider_FetchMeasurementStatisticsForPushServiceUseCaseImplFactory(
            FetchStatisticsForPushServicesProvider module,
            Provider<UserStateHolder> stateHolderProvider,
            Provider<DarioPreferences> sharedPrefsProvider) {
        this.module = module;
        this.stateHolderProvider = stateHolderProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    @Override
    public IFetchMeasurementStatisticsForPushServiceUseCase get() {
        // checkNotNull throws a NullPointerException with this message if the module returns null,
        // because the provides method is not marked @Nullable.
        return Preconditions.checkNotNull(
                module.FetchMeasurementStatisticsForPushServiceUseCaseImpl(
                        stateHolderProvider.get(),
                        sharedPrefsProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static creation entry point, equivalent to calling the constructor with the same three
     * arguments.
     */
    public static Factory<IFetchMeasurementStatisticsForPushServiceUseCase> create(
            FetchStatisticsForPushServicesProvider module, Provider<UserStateHolder> stateHolderProvider,
            Provider<DarioPreferences> sharedPrefsProvider) {
        return new FetchStatisticsForPushServicesProvider_FetchMeasurementStatisticsForPushServiceUseCaseImplFactory(
                module, stateHolderProvider, sharedPrefsProvider);
    }
}
