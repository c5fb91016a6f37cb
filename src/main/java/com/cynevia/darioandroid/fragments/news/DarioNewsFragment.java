/*
 * Shows the news page as a URL-based screen. The base fragment asks this subclass for the page
 * address, title, suffix and whether to add user parameters, and each answer is read from
 * localized strings by key.
 */
package com.cynevia.darioandroid.fragments.news;

import com.cynevia.darioandroid.fragments.base.UrlBasedFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class DarioNewsFragment extends UrlBasedFragment {

    public static final String TAG = ScreenSwitchController.getFragmentTag(DarioNewsFragment.class);

    @Override
    protected boolean shouldAddUserParametersToUrl() {
        // Only the exact value "1" turns user parameters on. A missing key (null) or any other
        // value gives false, because the literal is the receiver of equals.
        return "1".equals(getStringByKey("MyOrdersURLAddParams"));
    }

    @Override
    protected String getUrl() {
        return getStringByKey("MASNewsPageURL");
    }

    @Override
    protected String getSuffixForUrl() {
        return null; // no suffix needed
    }

    @Override
    protected String getTitle() {
        return getStringByKey("DarioMenuNewsItem");
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        // no need to do something
    }
}
