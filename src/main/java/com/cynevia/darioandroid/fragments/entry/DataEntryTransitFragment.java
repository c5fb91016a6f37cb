/*
 * Tab container whose first screen is the data-entry fragment, and which hands its own arguments
 * through unchanged as that screen's initial arguments. When arguments change, it first switches
 * the menu to the measurement screen. It then switches back to itself with the new arguments, so
 * the entry screen is rebuilt from them. Localization needs no work here.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.os.Bundle;
import android.os.Handler;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabTransitFragment;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class DataEntryTransitFragment extends BaseTabTransitFragment {
    public static final String TAG = ScreenSwitchController.getFragmentTag(DataEntryTransitFragment.class);

    @Override
    protected Bundle initArguments() {
        return getArguments();
    }

    @Override
    protected Class<? extends BaseTabFragment> getInitialFragmentClass() {
        return DataEntryFragment.class;
    }

    @Override
    public void updateStateOnArgumentsChange(Bundle  arguments) {
        mContainerActivity.switchMenuFragment(MeasurementFragment.TAG, false);
        Handler handler = new Handler();
        // Posting defers the second switch to a later message on this thread's looper, so the
        // switch to the measurement screen is handled first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContainerActivity.switchMenuFragment(DataEntryTransitFragment.TAG, false, arguments);
            }
        });
    }

    @Override
    public void applyLocalization(DarioResources dario, ApplyLocalizationReason reason) {

    }
}
