/*
 * Base for screens shown inside the notifications container, all of which share the container's
 * header. onCreateView takes that header from the parent fragment before subclasses build their
 * view and content, so the parent must be a NotificationsContainerFragment. Localization only
 * resets the header title, and state updates let each subclass configure the header. Sibling
 * screens are swapped and found through the parent's child FragmentManager, and one pending action
 * can run when the next transition animation ends.
 */
package com.cynevia.darioandroid.slidingpane.notifications;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.base.BaseFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public abstract class NotificationContentFragment extends BaseFragment<TabDarioActivity>{

  private Runnable mTransactionEndAction;
  protected BackHeaderView mHeaderView;

  @Override
  public final View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // This must happen before createRootView and initContent so that subclasses can use
    // mHeaderView in them.
    mHeaderView = ((NotificationsContainerFragment)getParentFragment()).getHeader();
    mRootView = createRootView(inflater);
    initContent();
    return mRootView;
  }

  protected abstract View createRootView(LayoutInflater inflater);

  protected abstract void initContent();

  protected abstract void updateHeaderState(BackHeaderView header);

  protected abstract String getHeaderTitle(DarioResources res);

  @Override
  public final void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
    mHeaderView.setTitle(getHeaderTitle(res));
  }

  public void updateLocalization() {
  }

  /**
   * Using the parent's child manager keeps screen swaps inside the container.
   */
  protected FragmentTransaction startFragmentTransaction() {
    return getParentFragment()
        .getChildFragmentManager()
        .beginTransaction();
  }
  
  /**
   * Returns null when no fragment has the tag, and the cast fails if the fragment with the tag is
   * of another type.
   */
  protected NotificationContentFragment findFragment(String tag) {
    FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
    return (NotificationContentFragment)fragmentManager.findFragmentByTag(tag);
  }

  /**
   * The default returns true for every back press.
   */
  public boolean handleBackPressEvent() {
    return true;
  }
  
  @Override
  protected void updateFragmentState() {
    updateHeaderState(mHeaderView);
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // With no pending action, the default animation is used and nothing extra runs.
    if(mTransactionEndAction == null) {
      return super.onCreateAnimation(transit, enter, nextAnim);
    }

    // When an action is pending, nextAnim must name an animation resource for loadAnimation to
    // succeed.
    Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

    anim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // Clearing the field after running it makes the action fire at most once, even if several
        // animations end.
        if(mTransactionEndAction == null) return;
        mTransactionEndAction.run();
        mTransactionEndAction = null;
      }
    });

    return anim;
  }

  /**
   * Only one action is held, so a second call before the animation ends replaces the first.
   */
  public void performActionOnFragmentTransactionEnd(Runnable action) {
    mTransactionEndAction = action;
  }
}
