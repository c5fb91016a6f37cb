/*
 * Supplies the app help PDF to the shared user manual screen: the storage file name to look up, a
 * bundled English asset to fall back on, and the localized header title.
 */
package com.cynevia.darioandroid.fragments.help.usermanual;

import android.net.Uri;

import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;

/**
 * Application Help Document screen
 */
public class AppUserGuideFragment extends UserManualFragment {

    public static final String TAG = ScreenSwitchController.getFragmentTag(AppUserGuideFragment.class);

    @Override
    protected Uri getDefaultPdfLocalizationUri() {
        // The base class strips the asset prefix from this path and opens it only when the
        // localized asset can't be opened.
        return Uri.parse("file:///android_asset/localres/119/mobile_help/index_en-EN.pdf");
    }

    @Override
    protected String getFilename() {
        return "UserHelpDocument";
    }

    @Override
    protected String getHeaderTitle() {
        return getStringByKey("DarioMenuItemTitleAppGuide");
    }
}
