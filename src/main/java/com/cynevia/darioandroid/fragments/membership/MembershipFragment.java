/*
 * Builds the membership tab screen from one inflated layout and six presenter controls. Each
 * control is bound to the same membership model, taken from the current user's
 * UserMembershipControl, and to its own child view. For expandable sections, the control gets the
 * section's main view and its dropdown view. The controls are created in onCreateView and
 * immediately loaded. Later, applyLocalization forwards to each of them and onDestroyView clears
 * them, so both calls depend on onCreateView having run first.
 */
package com.cynevia.darioandroid.fragments.membership;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.membership.presenter.IMembershipItem;
import com.cynevia.darioandroid.fragments.membership.presenter.coach.IChatWithCoachView;
import com.cynevia.darioandroid.fragments.membership.presenter.coach.MembershipChatWithCoachControl;
import com.cynevia.darioandroid.fragments.membership.presenter.header.IMembershipHeaderView;
import com.cynevia.darioandroid.fragments.membership.presenter.header.MembershipHeaderControl;
import com.cynevia.darioandroid.fragments.membership.presenter.profile.MembershipProfileStatusControl;
import com.cynevia.darioandroid.fragments.membership.presenter.strips.MembershipStripStateControl;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent.MembershipWeeklyContentControl;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent.WeeklyContentView;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.MembershipWeeklyProgressControl;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.IWeeklyProgressContentView;
import com.cynevia.darioandroid.fragments.membership.view.MembershipExpandableView;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class MembershipFragment extends BaseTabFragment{

  private MembershipHeaderControl planHeaderControl;

  private MembershipStripStateControl stripControl;

  private MembershipProfileStatusControl profileStatusControl;

  private UserMembershipControl userMembershipControl;

  private MembershipWeeklyContentControl weeklyContentControl;

  private MembershipWeeklyProgressControl weeklyProgressControl;

  private MembershipChatWithCoachControl chatWithCoachControl;

  public static final String TAG = ScreenSwitchController.getFragmentTag(MembershipFragment.class);


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null parent leaves the root unattached, and layout_* attributes on the
    // layout's root element are not resolved against the container.
    mRootView = inflater.inflate(R.layout.membership_fragment, null);

    // Every control below is given this same membership model, so they all read one shared source
    // of membership data.
    userMembershipControl = Dario.getInstance().getAppComponent()
        .getUserStateManager().getUserComponent().getUserMembershipControl();

    planHeaderControl = new MembershipHeaderControl(userMembershipControl.getMembershipModel(),
        (IMembershipHeaderView) this.mRootView.findViewById(R.id.membership_header_view));

    stripControl = new MembershipStripStateControl(userMembershipControl.getMembershipModel(),
        (IMembershipItem) this.mRootView.findViewById(R.id.membership_item_strip_status));

    // Each expandable section exposes a main view and a dropdown view. The dropdown casts here
    // must match the view types declared in the layout, or a ClassCastException is thrown.
    MembershipExpandableView profileStatusExpandeView = (MembershipExpandableView) this.mRootView.findViewById(R.id.membership_item_profile_status_expand_view);
    profileStatusControl = new MembershipProfileStatusControl(userMembershipControl.getMembershipModel(),
        profileStatusExpandeView.getMainView(), (RecyclerView) profileStatusExpandeView.getDropdownView());

    MembershipExpandableView weeklyContentExpandeView = (MembershipExpandableView) this.mRootView.findViewById(R.id.membership_item_weekly_content_expand_view);
    weeklyContentControl = new MembershipWeeklyContentControl(userMembershipControl.getMembershipModel(), weeklyContentExpandeView.getMainView(),
        (WeeklyContentView) weeklyContentExpandeView.getDropdownView());

    MembershipExpandableView weeklyProgressExpandeView = (MembershipExpandableView) this.mRootView.findViewById(R.id.membership_item_weekly_progress_expand_view);
    // Unlike the other sections, weekly progress also receives the whole expandable view besides
    // its main and dropdown views.
    weeklyProgressControl = new MembershipWeeklyProgressControl(weeklyProgressExpandeView,
        userMembershipControl.getMembershipModel(), weeklyProgressExpandeView.getMainView(),
        (IWeeklyProgressContentView) weeklyProgressExpandeView.getDropdownView());

    chatWithCoachControl = new MembershipChatWithCoachControl(userMembershipControl.getMembershipModel(),
        (IChatWithCoachView) this.mRootView.findViewById(R.id.membership_item_chat_with_coach));
    // Must run only after all six controls exist, because loadAll dereferences every field.
    loadAll();

    return mRootView;
  }

  /**
   * Only delegates to the superclass and adds no behavior.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  /**
   * Each loadData first applies the control's initial state and fetches data only when that state
   * is ENABLED. Locked or disabled sections therefore show their state without loading content.
   */
  private void loadAll(){
    planHeaderControl.loadData();
    stripControl.loadData();
    profileStatusControl.loadData();
    weeklyContentControl.loadData();
    weeklyProgressControl.loadData();
    chatWithCoachControl.loadData();
  }

  /**
   * The superclass teardown runs first, then each control releases its own resources. The fields
   * stay assigned, so a later onCreateView simply replaces them.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    planHeaderControl.clear();
    stripControl.clear();
    profileStatusControl.clear();
    weeklyContentControl.clear();
    weeklyProgressControl.clear();
    chatWithCoachControl.clear();
  }

  @Override
  public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
    // The header title is read from the resources by key before each control localizes its own
    // texts.
    mContainerActivity.mHeader.setTitle(resources.getString("MMMebershipTitle"));
    planHeaderControl.applyLocalization(resources, reason);
    stripControl.applyLocalization(resources, reason);
    profileStatusControl.applyLocalization(resources, reason);
    weeklyContentControl.applyLocalization(resources, reason);
    weeklyProgressControl.applyLocalization(resources, reason);
    chatWithCoachControl.applyLocalization(resources, reason);
  }

  @Override
  protected void updateFragmentState() {
    // Shows only the left slide control in the shared header and passes null for the remaining
    // three arguments.
    mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null ,null);
  }
}
