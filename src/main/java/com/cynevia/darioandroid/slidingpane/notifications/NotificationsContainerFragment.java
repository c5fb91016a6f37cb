/*
 * Hosts the notification screens: inflates the container layout, keeps the header that child
 * screens share, and ensures the notification list exists as a child fragment. The list fragment
 * is then registered with the activity's notifications controller as the current notification
 * screen.
 */
package com.cynevia.darioandroid.slidingpane.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.base.BaseFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.notifications.list.NotificationListFragment;

public class NotificationsContainerFragment extends BaseFragment<TabDarioActivity> {

  private BackHeaderView mHeader;

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.notification_container_fragment, null);
    mHeader = (BackHeaderView)mRootView.findViewById(R.id.notification_header);

    initializeNotificationsListFragment();

    return mRootView;
  }

  private void initializeNotificationsListFragment() {
    // Reusing a fragment found by tag avoids adding a second list when the child manager has
    // already restored one.
    NotificationListFragment listFragment = (NotificationListFragment) getChildFragmentManager()
        .findFragmentByTag(NotificationListFragment.TAG);
    if (listFragment == null) {
      listFragment = new NotificationListFragment();
      // commitAllowingStateLoss commits even after state has been saved, but this add may then be
      // lost on restore.
      getChildFragmentManager()
          .beginTransaction()
          .add(R.id.notification_fragments_container, listFragment, NotificationListFragment.TAG)
          .commitAllowingStateLoss();
    }

    // Runs for both a newly created list fragment and one found by tag.
    mContainerActivity.getNotificationsController().setCurrentNotificationFragment(listFragment);
  }

  @Override
  protected void updateFragmentState() {
  }

  @Override
  public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
  }

  public BackHeaderView getHeader() {
    return mHeader;
  }
}
