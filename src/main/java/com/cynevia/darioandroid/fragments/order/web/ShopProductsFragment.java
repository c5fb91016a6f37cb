/*
 * Web screen for products. It uses the same title, URL and parameter keys as the plans screen but
 * points at the page's products section.
 */
package com.cynevia.darioandroid.fragments.order.web;

import com.cynevia.darioandroid.fragments.base.UrlBasedFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class ShopProductsFragment extends UrlBasedFragment {

    public static final String TAG = ScreenSwitchController.getFragmentTag(ShopProductsFragment.class);

    @Override
    protected String getTitle() {
        return getStringByKey("OrderScreenTitle");
    }

    @Override
    protected String getUrl() {
        return getStringByKey("MyOrdersURL");
    }

    @Override
    protected boolean shouldAddUserParametersToUrl() {
        // Only the exact string "1" enables user parameters; a null or any other value disables
        // them.
        return "1".equals(getStringByKey("MyOrdersURLAddParams"));
    }

    @Override
    protected String getSuffixForUrl() {
        return "#productsContainer";
    }

    /**
     * Left empty, so localization changes leave this screen as it is.
     */
    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {

    }
}
