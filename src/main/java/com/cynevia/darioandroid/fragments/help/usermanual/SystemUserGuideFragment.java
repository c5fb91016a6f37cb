/*
 * Supplies the system guide PDF to the shared user manual screen and builds a listener for files
 * updated in local storage. The listener compares the updated file's name, ignoring case, with the
 * last path segment of the resource registered as SystemHelpDocument. On a match it shows an alert
 * popup, and confirming switches the main activity to this fragment. The arguments mark the
 * fragment as not opened from the menu, so the PDF loads at once instead of waiting for the menu
 * to close.
 */
package com.cynevia.darioandroid.fragments.help.usermanual;

import android.net.Uri;
import android.os.Bundle;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.UpdatedFileInLocalStorage;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.net.URISyntaxException;

/**
 * System User Guide screen
 */
public class SystemUserGuideFragment extends UserManualFragment {
    public static final String TAG = ScreenSwitchController.getFragmentTag(SystemUserGuideFragment.class);

    @Override
    protected Uri getDefaultPdfLocalizationUri() {
        return Uri.parse("file:///android_asset/localres/119/mobile_help_system/index_en-EN.pdf");
    }

    @Override
    protected String getFilename() {
        return "SystemHelpDocument";
    }

    @Override
    protected String getHeaderTitle() {
        return getStringByKey("DarioMenuItemTitleSystemGuide");
    }

    public static UpdateListener<UpdatedFileInLocalStorage> getUpdateListener() {
        return new UpdateListener<UpdatedFileInLocalStorage>() {

            @Override
            public void onUpdate(UpdatedFileInLocalStorage data) {
                try {
                    final DarioResources resources = Dario.getInstance().getDarioResources();

                    // This key must stay equal to the one returned by getFilename, or updates to
                    // this guide never raise the popup.
                    String fileName = resources.getFileUri("SystemHelpDocument").getLastPathSegment();
                    if (fileName != null && fileName.equalsIgnoreCase(data.getFileName())) {
                        final TabDarioActivity mainActivity = Dario.getInstance().getMainActivityIfAvailable();
                        // Without a main activity there is no screen to show the alert on, so the
                        // update is ignored.
                        if (mainActivity == null) {
                            return;
                        }

                        mainActivity.getPopupsController().showAlertPopup(
                            resources.getString("LocalizationUpdateScreenTitle"),
                            resources.getString("ADLocalizationUpdateUserGuide"),
                            new Runnable() {

                                @Override
                                public void run() {
                                    Bundle args = new Bundle();
                                    args.putBoolean(IS_SOURCE_FROM_MENU, false);
                                    mainActivity.switchMenuFragment(SystemUserGuideFragment.TAG, true, args);
                                }
                            },
                            null
                        );
                    }
                } catch (URISyntaxException e) {
                    // If the storage URI can't be parsed, the stack trace is printed and no popup
                    // is shown.
                    e.printStackTrace();
                }
            }
        };
    }
}
