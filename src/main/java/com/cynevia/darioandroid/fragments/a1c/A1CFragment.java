/*
 * Tab graph screen for estimated A1C. It plugs an A1DataController into the shared tab-graph base,
 * supplies the fragment_a1c layout and takes its header title from the localized key A1CTitle.
 */
package com.cynevia.darioandroid.fragments.a1c;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.graph.BaseTabGraphFragment;

public class A1CFragment extends BaseTabGraphFragment<A1DataController>
{
    public static final String TAG = ScreenSwitchController.getFragmentTag(A1CFragment.class);

    @Override
    protected A1DataController initDataController()
    {
        return new A1DataController();
    }

    @Override
    protected String getHeaderTitle()
    {
        return getStringByKey("A1CTitle");
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_a1c;
    }
}
