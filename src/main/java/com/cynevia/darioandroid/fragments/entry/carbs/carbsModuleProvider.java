/*
 * Dagger module that supplies the carbs entry gateway and use case, both user-scoped; the use case
 * is built over whatever gateway the graph provides.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.Provides;

@dagger.Module
public class carbsModuleProvider {


    @Provides @UserScope RecentFoodsGateway providesRecentFoodsGateway(UserStateHolder mUserStateHolder,
                                                                       FirebaseDatabaseManager firebaseDatabaseManager){
        return new RecentFoodsGatewayFirebaseImpl(mUserStateHolder, firebaseDatabaseManager);
    }

    @Provides @UserScope IGetAndAddFoodItemsUseCase providesIGetAndAddFoodItemsUseCase(RecentFoodsGateway gateway,
                                                                                       DarioResources darioResources,
                                                                                       DBAdapter dbAdapter){
        // The constructor takes gateway, DBAdapter, then resources, an order that differs from
        // this method's parameters.
        return new GetAndAddFoodItemsUseCase(gateway, dbAdapter, darioResources);
    }
}
