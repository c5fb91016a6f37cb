/*
 * Acts as a tab container whose first screen is AccountsSettingsFragment. It hands back its own
 * fragment arguments from initArguments, and it does nothing when localization is applied.
 */
package com.cynevia.darioandroid.fragments.settings.account;

import android.os.Bundle;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabTransitFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class AccountSettingsTransitFragment extends BaseTabTransitFragment {
    public static String TAG = ScreenSwitchController.getFragmentTag(AccountSettingsTransitFragment.class);

    @Override
    protected Class<? extends BaseTabFragment> getInitialFragmentClass() {
        return AccountsSettingsFragment.class;
    }

    @Override
    protected Bundle initArguments() {
        // Returns the same Bundle this fragment was given, without building a new one.
        return getArguments();
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {

    }

}
