/*
 * Provides the user-scoped objects that need the user's database adapter: the region change
 * manager, region API, activation repository and metadata holder. The adapter is fixed when the
 * module is constructed and passed to the subcomponent builder, and each binding is created once
 * per UserComponent.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.communication.RegionApi;
import com.cynevia.darioandroid.communication.RegionApiService;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.SchedulerProvider;
import com.cynevia.darioandroid.resource.RegionChangeManager;
import com.cynevia.darioandroid.resource.RegionChangeManagerImpl;
import com.cynevia.darioandroid.user.activation.UserActivationRepo;
import com.cynevia.darioandroid.user.activation.UserActivationRepoImpl;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;
import com.cynevia.darioandroid.user.repo_gateways.IKnowToGetTheUserRegionGateway;
import com.cynevia.darioandroid.utils.DarioUtils;

import dagger.Provides;

@dagger.Module
public class UserModule {

    /**
     * Handed to the providers below that need the adapter, rather than being looked up from the
     * graph.
     */
    private final DBAdapter db;


    public UserModule(DBAdapter db) {
        // Logs each construction, so a new entry appears every time a user graph gets a new
        // module.
        DarioUtils.log("new UserModule");
        this.db = db;
    }

    @Provides
    @UserScope
    RegionChangeManager provideRegionChangeManager(Dario darioApp) {
        // Combines the module's adapter with the application's resources object.
        return new  RegionChangeManagerImpl(db, darioApp.getDarioResources());
    }

    @Provides
    @UserScope
    RegionApi provideRegionApi(Dario darioApp) {
        // Creates a new SchedulerProvider for this API alongside the application.
        return new RegionApiService(new SchedulerProvider(),darioApp);
    }


    @Provides
    @UserScope
    UserActivationRepo provideUserActivationRepo(DarioPreferences pref, IKnowToGetTheUserRegionGateway IKnowToGetTheUserRegionGateway) {

        return new UserActivationRepoImpl(db, IKnowToGetTheUserRegionGateway, pref);

    }

    @Provides
    @UserScope
    UserMetaDataHolder provideUserMetaDataHolder(DarioPreferences pref) {
        // Gets the same adapter that the activation repository above receives.
        return new UserMetaDataHolder(pref, db);

    }

}
