/*
 * Resolves the user's region from database static data and falls back to preferences.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

class UserRegionRepoGateway implements IKnowToGetTheUserRegionGateway{

    /**
     * Held weakly so this gateway does not keep the database adapter alive. Once the adapter has
     * been collected, getUserRegion returns null without consulting preferences.
     */
    private final WeakReference<DBAdapter> mWeakDbRef;
    private final DarioPreferences mPref;

    @Inject UserRegionRepoGateway(DBAdapter dbAdapter, DarioPreferences pref) {
        mWeakDbRef = new WeakReference<>(dbAdapter);
        mPref = pref;
    }

    @Override public String getUserRegion() {
        if(mWeakDbRef.get() == null) return null;
        DarioEventStaticDataChange staticData = mWeakDbRef.get().getStaticData("srgn");
        // A stored value is used when the row and its value are non-null, and it is cast to
        // String. Otherwise, for example when there is no "srgn" row yet, the region comes from
        // DarioPreferences.
        return staticData != null && staticData.getValue() != null
                ? (String) staticData.getValue()
                : mPref.getUserRegion();
    }
}
