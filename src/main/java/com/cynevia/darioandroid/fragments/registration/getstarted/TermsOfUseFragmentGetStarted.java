/*
 * Shows the terms of service document in a WebView inside a white frame and puts its localized
 * title in the activity header. The header back button returns to the get-started screen. That
 * screen is found by its tag, its title is refreshed, and this fragment is removed while that one
 * is shown, with a left-to-right animation. The activity's current fragment tag is then set back
 * to the get-started tag.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseLoginFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

import java.net.URISyntaxException;

public class TermsOfUseFragmentGetStarted extends BaseLoginFragment {

    public static final String TAG = "TermsOfUseFragmentGetStarted";

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason changeReason) {
        mContainerActivity.mHeader.setTitle(mRes.getString("DarioMenuItemTitleTermsOfUse"));
    }

    @Override
    protected void updateFragmentState() {
        mContainerActivity.mHeader.initBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapToGetStartedFragment();
            }
        });
    }

    public void swapToGetStartedFragment() {
        // Expects the get-started fragment to still be registered under its tag; if it is not, the
        // lookup returns null.
        GetStartedFragment oldFragment = (GetStartedFragment) mContainerActivity.getSupportFragmentManager()
                .findFragmentByTag(GetStartedFragment.TAG);

        oldFragment.updateTitleForced();

        FragmentTransaction tr = mContainerActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.tab_left_to_right_in_animation,
                        R.anim.tab_left_to_right_out_animation).remove(this).show(oldFragment);
        // Commits even after the activity has saved its state, so the swap can run then, but it
        // may be lost if the activity is restored.
        tr.commitAllowingStateLoss();

        mContainerActivity.setCurrentFragmentTag(GetStartedFragment.TAG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        WebView webView = new WebView(container.getContext());
        try {
            // If the URI is malformed, the stack trace is printed and the WebView stays empty.
            webView.loadUrl(mRes.getFileUri("MobileTermsOfServiceDocument").toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // The wrapper frame gives a white background around the WebView and becomes the fragment's
        // root view.
        mRootView = new FrameLayout(mContainerActivity);
        mRootView.setBackgroundColor(Color.WHITE);
        ((FrameLayout) mRootView).addView(webView);

        return mRootView;
    }
}
