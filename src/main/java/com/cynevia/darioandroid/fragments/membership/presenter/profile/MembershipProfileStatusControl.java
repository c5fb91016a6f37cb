/*
 * Drives the "your profile" checklist item. The constructor sets up the RecyclerView as a vertical
 * list with nested scrolling off and a divider inset by side_half_padding. fetchData asks the
 * provider for profile data in the background, and its onFinished result goes to setData, which
 * sets the progress, installs a fresh adapter and makes the item expandable. clear cancels the
 * provider's pending load so no result arrives afterwards. applyLocalization sets the title and
 * rebinds any existing rows.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.membership.presenter.IMembershipItem;
import com.cynevia.darioandroid.fragments.membership.presenter.MembershipBaseControl;
import com.cynevia.darioandroid.fragments.membership.presenter.profile.model.MembershipProfileData;
import com.cynevia.darioandroid.fragments.membership.presenter.profile.model.MembershipProfileDataProvider;
import com.cynevia.darioandroid.fragments.membership.presenter.profile.tool.DividerItemDecorator;
import com.cynevia.darioandroid.fragments.membership.presenter.profile.tool.MembershipProfileStatusAdapter;
import com.cynevia.darioandroid.fragments.membership.presenter.profile.tool.MembershipProfileStatusItemModel;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.List;

public class MembershipProfileStatusControl extends MembershipBaseControl<IMembershipItem> {

    private RecyclerView recyclerView;
    /**
     * Null until the first successful setData, and replaced on every later call.
     */
    private MembershipProfileStatusAdapter adapter;
    /**
     * One provider per control, created here so clear can cancel its load.
     */
    private MembershipProfileDataProvider dataProvider;

    public MembershipProfileStatusControl(MembershipModel userMembershipModel, IMembershipItem item, RecyclerView rv) {
        super(userMembershipModel, item);
        dataProvider = new MembershipProfileDataProvider();
        recyclerView = rv;
        recyclerView.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // With nested scrolling off, the list does not take nested scroll gestures, so scrolling
        // passes to the enclosing container.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecorator(rv.getContext().getDrawable(R.drawable.membership_profile_item_divider), Dario.getInstance().getResources().getDimensionPixelSize(R.dimen.side_half_padding)));
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        item.setTitle(res.getString("MMYourProfile"));
        // Rows are rebound only if data has already arrived; before that there is nothing to
        // refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setData(MembershipProfileData model) {
        final List<MembershipProfileStatusItemModel> itemModels = model.getItemModels();
        // A null list removes the adapter and makes the item non-expandable; the progress keeps
        // its previous value.
        if (itemModels == null) {
            recyclerView.setAdapter(null);
            item.setExpandable(false);
            return;
        }
        // Example: six entries with four filled gives setProgress(4, 6); an empty list gives
        // setProgress(0, 0) and still marks the item expandable.
        int filledCount = 0;
        for (MembershipProfileStatusItemModel itemModel : itemModels) {
            if (itemModel.isFilled()) {
                filledCount++;
            }
        }
        item.setProgress(filledCount, itemModels.size());
        adapter = new MembershipProfileStatusAdapter(itemModels);
        recyclerView.setAdapter(adapter);
        item.setExpandable(true);
    }

    @Override
    protected ItemState getInitialState() {
        return mUserMembershipModel.getFeatures().getItemStateOfFeature("membership_screen_feature");
    }


    @Override
    public void fetchData() {
        dataProvider.getData(new Callback<MembershipProfileData>() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(MembershipProfileData result) {
                setData(result);
            }

            @Override
            public void onError(String errorMessage) {

            }
        });

    }

    @Override
    public void clear() {
        dataProvider.clear();
    }
}
