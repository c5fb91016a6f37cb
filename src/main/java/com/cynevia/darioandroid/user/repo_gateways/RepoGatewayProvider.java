/*
 * Dagger module that binds the two region gateway interfaces to package-private implementations.
 * One reads the phone locale through the app Context, and the other reads the database with a
 * preferences fallback.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import android.content.Context;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.DBAdapter;

import dagger.Provides;

@dagger.Module
public class RepoGatewayProvider {

    @Provides
    IKnowToGetThePhoneRegionGateway provideUserRegionFromPhoneGw(Context appContext){
        return new UserRegionFromPhoneGw(appContext);
    }

    @Provides
    IKnowToGetTheUserRegionGateway provideUserRegionFromDbGw(DBAdapter dbAdapter, DarioPreferences preferences){
        return new UserRegionRepoGateway(dbAdapter, preferences);
    }
}
