/*
 * Allows a reminder popup only when the main activity is available, when no device is connected
 * (or the device service is absent), and when the current fragment tag is not the data entry
 * fragment's tag.
 */
package com.cynevia.darioandroid.usage_reminders.BL;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.darioService.IDarioService;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;

public class popupPolicyManager {
    boolean isTimeToShow() {
        TabDarioActivity mainActivity = Dario.getInstance().getMainActivityIfAvailable();
        IDarioService iDarioService = Dario.getInstance().getServiceManager().getDarioService();
        if( mainActivity != null &&
                (iDarioService==null || iDarioService.getCurrentConnectedDevice() == null)  &&
         !DataEntryFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag())) {
            return true;
        }
            return false;

    }
}
