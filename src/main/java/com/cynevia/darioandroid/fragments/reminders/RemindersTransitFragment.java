/*
 * Tab container for the reminders section that opens RemindersSettingsFragment as its first child
 * screen; EditSugarProfileFragment names this class as its main fragment.
 */
package com.cynevia.darioandroid.fragments.reminders;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabTransitFragment;
import com.cynevia.darioandroid.fragments.reminders.main.RemindersSettingsFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class RemindersTransitFragment extends BaseTabTransitFragment {

    public static String TAG = "RemindersTransitFragment";

    @Override
    protected Class<? extends BaseTabFragment> getInitialFragmentClass() {
        return RemindersSettingsFragment.class;
    }

    /**
     * Has no localized text of its own, so localization requests do nothing here.
     */
    @Override
    public void applyLocalization(DarioResources mResource, ApplyLocalizationReason reason) {

    }
}
