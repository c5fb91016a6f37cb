/*
 * Container fragment whose first child is ConnectedAppsFragment; that child and the authorization
 * screen are switched within its child fragment manager. When its view is destroyed, it looks up
 * the connected-apps child by tag and, if the child is still present, has it restore header
 * paddings and close its spinner.
 */
package com.cynevia.darioandroid.fragments.settings.fitness;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabTransitFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class ConnectedAppsTransitFragment extends BaseTabTransitFragment {

    public static String TAG = ScreenSwitchController.getFragmentTag(ConnectedAppsTransitFragment.class);


    @Override
    protected Class<? extends BaseTabFragment> getInitialFragmentClass() {
        return ConnectedAppsFragment.class;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tag is built the same way ScreenSwitchController builds it. The lookup returns null
        // when that child is not in the manager, hence the check.
        ConnectedAppsFragment fragment = (ConnectedAppsFragment) mFm.findFragmentByTag(ScreenSwitchController.getFragmentTag(ConnectedAppsFragment.class));
        if (fragment != null) {
            fragment.restoreDefaultState();
        }
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {

    }

}
