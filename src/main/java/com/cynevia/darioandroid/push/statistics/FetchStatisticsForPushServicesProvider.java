/*
 * Dagger module binding the statistics use case to a new implementation, built from the injected
 * user state holder and preferences on each call.
 */
package com.cynevia.darioandroid.push.statistics;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.Module;
import dagger.Provides;

@Module
public class FetchStatisticsForPushServicesProvider {

    @Provides
    IFetchMeasurementStatisticsForPushServiceUseCase FetchMeasurementStatisticsForPushServiceUseCaseImpl(
            UserStateHolder userStateHolder, DarioPreferences prefs
    ) {
        return new FetchMeasurementStatisticsForPushServiceUseCaseImpl(userStateHolder, prefs);
    }
}
