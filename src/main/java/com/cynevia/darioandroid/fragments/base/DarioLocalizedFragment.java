/*
 * Keeps a fragment's localized text current. It takes the app's DarioResources on create and,
 * while resumed, is registered for localization notifications. Each notification reapplies
 * localization through applyLocalization with the HOT_REPLACE reason.
 */
package com.cynevia.darioandroid.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocApplyLocalization;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.ILocalizationHandler;

public abstract class DarioLocalizedFragment extends Fragment implements ILocalizationHandler {

    public DarioResources mRes;
    private DarioNotificationObserver mLocaleObserver;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // mRes is filled only here, so getStringByKey needs onCreate to have run first.
        mRes = ((Dario) getActivity().getApplicationContext()).getDarioResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is built once and reused; onPause removes it by owner and notification
        // type, so each resume registers it again.
        if (mLocaleObserver == null) {
            mLocaleObserver = new DarioNotificationObserver(this,
                    DarioNotificationLocApplyLocalization.class) {
                @Override
                public void onNotify(DarioNotification dataDarioNotification) {
                    applyLocalization(mRes, ApplyLocalizationReason.HOT_REPLACE);
                }
            };
        }
        Dario.getNotificationManager().registerObserver(mLocaleObserver);
    }

    @Override
    public void onPause() {
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationLocApplyLocalization.class);
        super.onPause();
    }

    protected String getStringByKey(String key) {
        return mRes.getString(key);
    }
}
