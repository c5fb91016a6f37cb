/*
 * Drives the weekly content membership item, starting from the weekly content feature state in the
 * membership model. fetchData asks MembershipWeekContentModel for the weekly message, and a null
 * result disables the item. Otherwise setData fills the container view with the title, body and
 * counter and makes it open the inbox messages tab on click. It then loads the image in the
 * background and marks the item expandable.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.InboxFragment;
import com.cynevia.darioandroid.fragments.inbox.InboxTabCategory;
import com.cynevia.darioandroid.fragments.membership.presenter.IMembershipItem;
import com.cynevia.darioandroid.fragments.membership.presenter.MembershipBaseControl;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.squareup.picasso.Picasso;

public class MembershipWeeklyContentControl extends MembershipBaseControl<IMembershipItem>{

    /**
     * The card view that receives the title, body, image and click listener.
     */
    private WeeklyContentView contentViewContainer;
    private final MembershipWeekContentModel model;

    public MembershipWeeklyContentControl(MembershipModel mUserMembershipModel, IMembershipItem item, WeeklyContentView weeklyContentView) {
        super(mUserMembershipModel, item);
        contentViewContainer = weeklyContentView;
        // Built once per control; the model takes its inbox interactor from the user state
        // manager's user component.
        model = new MembershipWeekContentModel(Dario.getInstance().getAppComponent().getUserStateManager());
    }


    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        item.setTitle(resources.getString("MMWeeklyContent"));
    }

    @Override
    protected ItemState getInitialState() {
        return mUserMembershipModel.getFeatures().getItemStateOfFeature("weekly_content_feature");
    }

    @Override
    public void fetchData() {

        model.getData(new Callback<WeeklyContext>() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(WeeklyContext result) {
                if (result != null){
                    setData(result);
                }else{
                    // No weekly messages, so the item is shown as disabled.
                    setState(ItemState.DISABLED);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    private void setData(WeeklyContext msg){

        if (msg == null ){
            return;
        }

        // A zero counter leaves the counter text as it was.
        if (msg.counter != 0 )
            item.setCounterText(String.valueOf(msg.counter));

        contentViewContainer.setTitle(msg.title);
        contentViewContainer.setBody(msg.body);

        contentViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabDarioActivity mua = Dario.getInstance().getMainActivityIfAvailable();
                if(mua != null){
                    // Opens the inbox on its messages category.
                    Bundle bundle = InboxFragment.getArgument(InboxTabCategory.MESSAGES.name());
                    mua.switchMenuFragment(InboxFragment.TAG, false, bundle, true);
                }
            }
        });


        if(!(TextUtils.isEmpty(msg.imageUrl))){
            // Picasso
            final ImageView image = new ImageView(Dario.getInstance());

            Picasso.with(Dario.getInstance())
                    .load(msg.imageUrl)
                    .into(image,
            new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            DarioUtils.log("success");
                            contentViewContainer.setImage(image.getDrawable());
                        }

                        @Override
                        public void onError() {
                            // On failure, only a log line is written and the container keeps its
                            // current image.
                            DarioUtils.log("fail to load");
                        }
                    });
        }

        // Marked expandable last, once the content has been filled in.
        item.setExpandable(true);
    }

    @Override
    public void clear() {

    }
}
