/*
 * Presenter for the coach item. Its state is read once, at construction, from the model's features
 * under the key "membership_chat_hook" and is fixed after that. When the state is LOCKED and a
 * locked link exists, clicking the item opens that link with the model's type as the plan code.
 * Because fetchData is empty, loadData only sets the state, and clear has nothing to release.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.coach;

import android.text.TextUtils;
import android.view.View;

import com.cynevia.darioandroid.fragments.membership.MembershipUriHandler;
import com.cynevia.darioandroid.fragments.membership.presenter.MembershipBaseControl;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class MembershipChatWithCoachControl extends MembershipBaseControl<IChatWithCoachView> {

  private final ItemState stateOfFeature;

  public MembershipChatWithCoachControl(final MembershipModel userMembershipModel, IChatWithCoachView view) {
    super(userMembershipModel, view);
    stateOfFeature = userMembershipModel.getFeatures()
        .getItemStateOfFeature("membership_chat_hook");

    // Any state other than LOCKED, or an empty link, leaves no click listener set by this control.
    if (ItemState.LOCKED == stateOfFeature) {
      final String linkTofeatures = userMembershipModel.getFeatures()
          .getChatLockedLink();
      if (!TextUtils.isEmpty(linkTofeatures)) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Passes the model's type as plan_code and "chat_locked_link" as source_hook.
            MembershipUriHandler.openUri(v.getContext(), linkTofeatures, userMembershipModel.getType(), "chat_locked_link");
          }
        });
      }
    }
  }

  @Override
  protected ItemState getInitialState() {
    return stateOfFeature;
  }

  @Override
  protected void fetchData() {

  }

  @Override
  public void clear() {

  }

  @Override
  public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
    // The title comes from getMissingString rather than getString.
    item.setTitle(resources.getMissingString("!Chat with Coach"));
  }
}
