/*
 * Shows the terms-of-service document in a WebView on a white frame, shares a copy of that
 * document by email, and supplies a listener that offers to reopen this screen when that file is
 * updated in local storage. All three paths use the resource key "MobileTermsOfServiceDocument":
 * getFileUri resolves it for display, FileUtils copies it for sharing, and the listener compares
 * the URI's last path segment with the updated file's name. The header title is set in
 * updateFragmentState, because applyLocalization does nothing here.
 */
package com.cynevia.darioandroid.fragments.help;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.UpdatedFileInLocalStorage;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;
import com.cynevia.darioandroid.utils.MessageUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.io.File;
import java.net.URISyntaxException;

public class TermsOfUseFragment extends BaseTabFragment {

    /**
     * The update listener passes this tag to switchMenuFragment to bring the user back to this
     * screen.
     */
    public final static String TAG = ScreenSwitchController.getFragmentTag(TermsOfUseFragment.class);


    @Override
    protected void updateFragmentState() {
        // The title is read from mRes each time the fragment state updates; this is the only place
        // that sets it.
        mContainerActivity.mHeader.showControl(
                HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null, true).setTitle(mRes.getString("DarioMenuItemTitleTermsOfUse"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        WebView webView = new WebView(container.getContext());
        Uri incomingFileUri = getFileUri();
        // A null URI, from a malformed resource URI, leaves the WebView empty instead of loading a
        // page.
        if(incomingFileUri != null)
            webView.loadUrl(incomingFileUri.toString());
        // The WebView is wrapped in a new white FrameLayout that becomes mRootView; the inflater
        // is not used.
        mRootView = new FrameLayout(mContainerActivity);
        ((FrameLayout)mRootView).setBackgroundColor(Color.WHITE);
        ((FrameLayout)mRootView).addView(webView);
        return mRootView;
    }

    /**
     * Returns null after logging when the resource URI cannot be parsed, so callers must check the
     * result.
     */
    private Uri getFileUri()
    {
        try
        {
            return mRes.getFileUri("MobileTermsOfServiceDocument");
        }
        catch (URISyntaxException ex)
        {
            DarioUtils.logE(ex.toString());
        }

        return null;
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
    }

    @Override
    public void share(String title, String text) {

        // A null file means no shareable copy exists, and sharing then does nothing.
        File assetsFile = FileUtils.getAssetsShareCopyFile(mRes, "MobileTermsOfServiceDocument");

        if (assetsFile != null) {
            // The email body comes from link(title, text), and the copied document is attached
            // through fromFile.
            MessageUtils.sendEmail(
                    mContainerActivity,
                    null,
                    MessageUtils.link(title, text),
                    MessageUtils.fromFile(getContext(), assetsFile),
                    null);
        }
    }


    /**
     * Static, so it can be registered without a fragment instance; it reads resources and the main
     * activity from the Dario singleton only when an update arrives.
     */
    public static UpdateListener<UpdatedFileInLocalStorage> getUpdateListener() {
        //noinspection Convert2Diamond
        return new UpdateListener<UpdatedFileInLocalStorage>() {
            @Override
            public void onUpdate(final UpdatedFileInLocalStorage item) {
                try {
                    final DarioResources resources = Dario.getInstance().getDarioResources();

                    String updatedFileName = resources.getFileUri("MobileTermsOfServiceDocument").getLastPathSegment();

                    // The match ignores case, so an update named TERMS.HTML matches a URI that
                    // ends in terms.html; a null last segment never matches.
                    if (updatedFileName != null && updatedFileName.equalsIgnoreCase(item.getFileName())) {
                        final TabDarioActivity mainActivity = Dario.getInstance().getMainActivityIfAvailable();

                        // With no main activity available, the update is dropped and no alert is
                        // shown.
                        if (mainActivity == null) {
                            return;
                        }

                        mainActivity.getPopupsController().showAlertPopup(
                            resources.getString("LocalizationUpdateScreenTitle"),
                            resources.getString("ADLocalizationUpdateTerms"),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // This runnable is handed to the alert and switches the menu
                                    // to this fragment by its tag.
                                    mainActivity.switchMenuFragment(TAG, true);
                                }
                            },
                            null
                        );
                    }
                } catch (URISyntaxException e) {
                    // A malformed resource URI ends the check; only the stack trace is printed.
                    e.printStackTrace();
                }
            }
        };
    }
}
