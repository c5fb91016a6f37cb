/*
 * Dagger module that carries the screen name given at construction into the screen-scoped
 * UsageReminderManager and supplies that manager's model gateway.
 */
package com.cynevia.darioandroid.usage_reminders;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.dagger2.scope.ScreenScope;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderModel;

import dagger.Module;
import dagger.Provides;

@Module
public class UsageReminderModule {

    private final String mScreenName;

    public UsageReminderModule(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Resources come from the static Dario.getRes() rather than from the graph, while the queue,
     * model and use case are injected.
     */
    @Provides
    @ScreenScope
    UsageReminderManager provideUsageReminderManager(UsageReminderQueueManager queue,
                                                     IUsageReminderModelGateway usageReminderModel,
                                                     InAppScreenUsageReminderUseCase inAppScreenUseCase

    ) {
        return new UsageReminderManager(Dario.getRes(), queue, usageReminderModel, inAppScreenUseCase, mScreenName);
    }

    /**
     * Builds the model from the Firebase database manager and the preferences of the injected
     * Dario object.
     */
    @Provides
    @ScreenScope
    IUsageReminderModelGateway provideUsageReminderModelGateway(FirebaseDatabaseManager firebaseDatabaseManager,
                                                                Dario dario
    ) {
        return new UsageReminderModel(firebaseDatabaseManager, dario.getPreferences());
    }

}
