/*
 * Dagger module that builds the clearance model from the app's database adapter, resources,
 * scheduler provider and notification manager.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.SchedulerProvider;

import dagger.Module;
import dagger.Provides;

@Module
public class InsulinClearanceModule {

    /**
     * Dagger returns one instance per user-scoped component, so its observer and cached clearance
     * are shared within that scope.
     */
    @UserScope
    @Provides
    public InsulinClearanceDurationModel provideInsulinClearanceModel(){
        return new InsulinClearanceDurationModel(
                DBAdapter.getInstance(),
                Dario.getRes(),
                SchedulerProvider.getInstance(),
                Dario.getNotificationManager());
    }

}
