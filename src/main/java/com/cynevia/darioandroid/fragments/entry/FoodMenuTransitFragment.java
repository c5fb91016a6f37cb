/*
 * Tab transit fragment for the food menu: its first child is DataEntryFoodFragment, which receives
 * this fragment's own arguments unchanged, and localization changes are ignored here.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.os.Bundle;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabTransitFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class FoodMenuTransitFragment extends BaseTabTransitFragment
{
    public static final String TAG = ScreenSwitchController.getFragmentTag(FoodMenuTransitFragment.class);


    @Override
    protected Class<? extends BaseTabFragment> getInitialFragmentClass()
    {
        return DataEntryFoodFragment.class;
    }

    @Override
    protected Bundle initArguments()
    {
        return getArguments();
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason)
    {

    }
}
