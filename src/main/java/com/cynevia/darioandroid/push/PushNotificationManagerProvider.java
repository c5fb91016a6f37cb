/*
 * Dagger module that builds the push manager from its five dependencies and exposes it as
 * IPushNotificationManager; including the statistics module makes the fetch use case available for
 * injection.
 */
package com.cynevia.darioandroid.push;

import android.app.Application;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.push.statistics.FetchStatisticsForPushServicesProvider;
import com.cynevia.darioandroid.push.statistics.IFetchMeasurementStatisticsForPushServiceUseCase;
import com.cynevia.darioandroid.resource.DarioResources;

import dagger.Module;
import dagger.Provides;

@Module(includes = FetchStatisticsForPushServicesProvider.class)
public class PushNotificationManagerProvider {

    @Provides
    IPushNotificationManager provideNotificationManager(Application application,
                                                        DarioResources darioResources,
                                                        DarioNotificationManager darioNotificationManager,
                                                        IFetchMeasurementStatisticsForPushServiceUseCase fetchForPushServices,
                                                        DarioPreferences prefs) {

        // The method carries no scope annotation, so each request constructs a new manager, and
        // each new manager registers itself on the event bus again.
        return new PushNotificationManager(application, darioResources, darioNotificationManager, fetchForPushServices, prefs);
    }
}
