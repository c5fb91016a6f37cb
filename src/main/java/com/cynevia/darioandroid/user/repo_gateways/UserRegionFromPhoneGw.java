/*
 * Reads the region from the phone's settings as the country code of the locale in the app
 * Context's current resource configuration. The value is read fresh on each call.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import android.content.Context;

import javax.inject.Inject;

class UserRegionFromPhoneGw implements IKnowToGetThePhoneRegionGateway{

    private final Context mAppContext;

    @Inject
    public UserRegionFromPhoneGw(Context appContext){
        mAppContext = appContext;
    }

    @Override
    public String getRegionFromPhone() {
        return mAppContext.getResources().getConfiguration().locale.getCountry();
    }
}
