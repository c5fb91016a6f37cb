/*
 * Builds the list of help items shown in a RecyclerView, each with a localized title, a background
 * drawable and an action, and runs an item's action when it is tapped. The fragment registers
 * itself as the adapter's click listener, so a tap goes from GuideMeAdapter to onItemClick, which
 * passes the container activity to that item's action. The header's left slide control is set in
 * updateFragmentState, and its title in applyLocalization.
 */
package com.cynevia.darioandroid.fragments.help.guideme;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.help.guideme.adapter.GuideMeAdapter;
import com.cynevia.darioandroid.fragments.help.guideme.model.GuideMeItemModel;
import com.cynevia.darioandroid.fragments.help.guideme.model.GuideMeVideoAction;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.disabler.ToolDisableController;
import com.cynevia.darioandroid.utils.recycler.RecyclerViewListItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GuideMeFragment
        extends BaseTabFragment
        implements RecyclerViewListItemClickListener<GuideMeItemModel>
{
    /** The tag to identify the class */
    public final static String TAG = ScreenSwitchController.getFragmentTag(GuideMeFragment.class);

    /**
     * Rebuilt on every onCreateView; it holds four items, or six when the region and language
     * checks both pass.
     */
    private List<GuideMeItemModel> itemModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        mRootView = inflater.inflate(R.layout.guide_me_fragment, null);

        RecyclerView rv = (RecyclerView)mRootView.findViewById(R.id.guide_me_recycler);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // A capacity of 6 fits the longest list, where both conditional items are added.
        itemModels = new ArrayList<>(6);

        final DarioResources resources = Dario.getRes();

        itemModels.add(new GuideMeItemModel(resources.getString("DHTHowToWalthrough"), R.drawable.guide_me_bg_0, GuideMeVideoAction.WALKTHROUGH));
        itemModels.add(new GuideMeItemModel(resources.getString("DHTDarioAppLabel"), R.drawable.guide_me_bg_1, GuideMeVideoAction.ABOUT_DARIO));
        // Unboxing and meter-assembly are added only when both checks pass, and they always come
        // between the about item and the measurement item; otherwise the other four items keep
        // their order.
        if (ToolDisableController.isUsaRegion() && ToolDisableController.isEnglishLanguage()) {
            itemModels.add(new GuideMeItemModel(resources.getString("DHTUnboxing"), R.drawable.guide_me_bg_2, GuideMeVideoAction.UNBOXING));
            itemModels.add(new GuideMeItemModel(resources.getString("DHTMeterAssembly"), R.drawable.guide_me_bg_3, GuideMeVideoAction.METER_ASSEMBLY));
        }
        itemModels.add(new GuideMeItemModel(resources.getString("DHTHowToMeasureLabel"), R.drawable.guide_me_bg_4,GuideMeVideoAction.TAKING_MEASUREMENT));
        itemModels.add(new GuideMeItemModel(resources.getString("DHTHowToReplaceLancet"),R.drawable.guide_me_bg_5, GuideMeVideoAction.REPLACE_LANCET));

        GuideMeAdapter adapter = new GuideMeAdapter(itemModels);
        adapter.setItemClickListener(this);
        rv.setAdapter(adapter);
        return mRootView;
    }

    @Override
    protected void updateFragmentState() {
        mContainerActivity.mHeader.showControl(
                HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        // The title comes from the res argument passed in for localization, not from mRes.
        mContainerActivity.mHeader.setTitle(res.getString("DarioMenuItemTitleHowTo"));
    }

    @Override
    public void onItemClick(GuideMeItemModel guideMeModel) {
        // Each item decides what to do: WALKTHROUGH switches fragments, and the other items play a
        // video.
        guideMeModel.getAction().performAction(mContainerActivity);
    }
}
