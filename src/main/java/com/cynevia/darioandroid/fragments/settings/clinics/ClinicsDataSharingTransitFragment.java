/*
 * Container fragment for the clinics data sharing flow: it opens with the invitations list and
 * hands its own arguments on through initArguments. Its TAG is the ScreenSwitchController tag of
 * this class, and the list and details fragments use it for logging.
 */
package com.cynevia.darioandroid.fragments.settings.clinics;

import android.os.Bundle;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabTransitFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class ClinicsDataSharingTransitFragment extends BaseTabTransitFragment {
    /**
     * Derived from ScreenSwitchController.getFragmentTag, so it matches the tag under which this
     * fragment class is registered.
     */
    public static String TAG = ScreenSwitchController.getFragmentTag(ClinicsDataSharingTransitFragment.class);

    @Override
    protected Class<? extends BaseTabFragment> getInitialFragmentClass() {
        return ClinicsDataSharingFragment.class;
    }

    @Override
    protected Bundle initArguments() {
        // Reuses this fragment's own arguments unchanged; it is null when none were supplied.
        return getArguments();
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason applyLocalizationReason) {

    }
}
