/*
 * Tab screen that lists the low-reading insights. The controller lives from onCreate to onDestroy,
 * so it keeps loading across view recreation. The fragment acts as its update listener only while
 * a view exists. The adapter wraps the controller's own list, so an update just calls
 * notifyDataSetChanged.
 */
package com.cynevia.darioandroid.fragments.insight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.List;

public class InsightsFragment extends BaseTabFragment implements InsightController.UpdateListener {

    public static final String TAG= ScreenSwitchController.getFragmentTag(InsightsFragment.class);
    private InsightController mController;
    private ListView mListView;
    private InsightListAdapter mAdapter;
    private TextView mHeaderTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controller is created before super.onCreate, so it already exists when the base
        // class's onCreate runs.
        mController=new InsightController();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // clear() unregisters the controller's observers and cancels its load, so nothing calls
        // back into this fragment after it is destroyed.
        mController.clear();
        mController = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.insights_layout, null);
        mController.setUpdateListener(this);
        mHeaderTextView = (TextView)mRootView.findViewById(R.id.insights_header);
        mListView = (ListView) mRootView.findViewById(R.id.insights_list);
        // The adapter is handed the controller's list itself rather than a copy of its contents.
        // The controller's in-place refill is therefore what the list shows.
        mAdapter = new InsightListAdapter(mContainerActivity, R.layout.insights_list_item, mController.getData());
        mListView.setAdapter(mAdapter);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached while the view is gone, so a finishing load does not touch
        // destroyed views.
        mController.setUpdateListener(null);
        super.onDestroyView();
    }

    @Override
    protected void updateFragmentState() {
        // The header shows the left slide control and the localized insights title.
        mContainerActivity.mHeader
                .showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null, true)
                .setTitle(mRes.getString("DarioMenuItemTitleInsights"));
    }

    @Override
    public boolean isHideable() {
        return true;
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        mHeaderTextView.setText(mRes.getString("IPTitleLabelText"));
    }

    @Override
    public void onUpdate(List<HypoData> data) {
        // Nothing is refreshed until onCreateView has built the list view.
        if (mListView != null){
            mAdapter.notifyDataSetChanged();
        }
    }
}
