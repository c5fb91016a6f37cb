/*
 * Inbox list screen. On attach it takes the notifications controller from the host activity.
 * initContent sets up the ListView with an adapter that starts empty, registers this fragment with
 * the controller and installs swipe-to-dismiss. loadInboxItems asks NotificationHelper for items,
 * counts unreviewed ones as they arrive, then replaces the adapter data and the header count on
 * the UI thread. Tapping or selecting an item can mark it reviewed and, if it is expandable, hides
 * this fragment and adds a details fragment. Visibility events from the adapter become add or
 * remove calls for the controller's per-item view-state tasks.
 */
package com.cynevia.darioandroid.slidingpane.notifications.list;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.notifications.BackHeaderView;
import com.cynevia.darioandroid.slidingpane.notifications.NotificationContentFragment;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStatus;
import com.cynevia.darioandroid.slidingpane.notifications.details.NotificationDetailsFragment;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationsController;
import com.cynevia.darioandroid.slidingpane.notifications.utils.other.InboxItemLoadCompleteListener;
import com.cynevia.darioandroid.slidingpane.notifications.utils.other.NotificationMessagesCountDecreaseListener;

import java.util.Collections;
import java.util.List;

public class NotificationListFragment extends NotificationContentFragment implements AdapterView.OnItemClickListener, NotificationMessagesCountDecreaseListener, ItemVisibilityChangeListener {

    public static final String TAG = ScreenSwitchController.getFragmentTag(NotificationListFragment.class);

    private ListView mInboxListView;
    private NotificationsAdapter mNotificationsAdapter;

    private NotificationsController mNotificationsController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controller stored here is used by initContent and by the callbacks below.
        mNotificationsController = mContainerActivity.getNotificationsController();
    }

    @Override
    protected View createRootView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.notification_list_fragment, null);
    }

    @Override
    protected void initContent() {
        mInboxListView = (ListView) mRootView.findViewById(R.id.notification_list_view);
        // Starts with an empty list, so the list shows no rows until loadInboxItems supplies data.
        mNotificationsAdapter = new NotificationsAdapter(Collections.<InboxItem>emptyList());
        mNotificationsAdapter.setItemVisibilityChangeListener(this);
        mInboxListView.setAdapter(mNotificationsAdapter);
        mInboxListView.setOnItemClickListener(this);
        mNotificationsController.setNotificationListFragment(this);

        initSwipeDismissListener();
    }

    private void initSwipeDismissListener() {
        final SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                mInboxListView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Only removable items can be swiped away.
                        return mNotificationsAdapter.getItem(position).isRemovable();
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive highest first, so removing one never shifts the ones
                        // still to come; for [5, 2], removing 5 leaves the item at 2 in place.
                        for (int position : reverseSortedPositions) {
                            InboxItem inboxItem = mNotificationsAdapter.getItem(position);
                            mNotificationsAdapter.remove(mNotificationsAdapter.getItem(position));
                            // Only a NEW item has its view-state task cancelled and lowers the
                            // unread count; every dismissed item is then archived.
                            if (inboxItem.getStatus() == InboxItemStatus.NEW) {
                                mNotificationsController.removeUpdateInboxItemViewStateTask(inboxItem);
                                onNotificationMessagesCountDecrease();
                            }
                            inboxItem.setStatus(InboxItemStatus.ARCHIVED);
                        }
                        // A single refresh after all removals, since remove itself does not
                        // notify.
                        mNotificationsAdapter.notifyDataSetChanged();
                    }
                }
        );
        mInboxListView.setOnTouchListener(touchListener);
        mInboxListView.setOnScrollListener(touchListener.makeScrollListener());
    }

    public void loadInboxItems() {

        // A one-element array gives the anonymous listener a counter it can change, which a local
        // int would not allow.
        final int[] inboxItemsCounter = new int[1];

        NotificationHelper.loadInboxItems(new InboxItemLoadCompleteListener() {
            @Override
            public void onItemLoadComplete(InboxItem inboxItem) {
                if (!inboxItem.isReviewed()) {
                    ++inboxItemsCounter[0];
                }
            }

            @Override
            public void onAllItemsLoadComplete(final List<InboxItem> inboxItems) {
                Log.d("INBOX", "onAllItemsLoadComplete");
                // Adapter and header updates are posted to the UI thread, since Android views may
                // only be changed there.
                mContainerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationsAdapter.setData(inboxItems);
                        // The header count is replaced with the total counted during loading; for
                        // example, 3 unreviewed out of 10 loaded sets it to 3.
                        mContainerActivity.mHeader.setNotificationMessagesCount(inboxItemsCounter[0]);
                    }
                });
            }

            @Override
            public void onNothingLoaded() {
                Log.d("INBOX", "onNothingLoaded");
                mContainerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationsAdapter.setData(Collections.<InboxItem>emptyList());
                        // When nothing loads, the list is cleared and the count is reset to 0.
                        mContainerActivity.mHeader.setNotificationMessagesCount(0);
                    }
                });
            }
        });
    }

    public void selectInboxItem(String notificationId) {
        final int selectedItemPosition = mNotificationsAdapter.getItemPositionById(notificationId);
        // A position of -1 means the id was not found, and nothing happens.
        if (selectedItemPosition >= 0) {
            // The scroll is posted to the list's queue, but the details are shown right away.
            mInboxListView.post(new Runnable() {
                @Override
                public void run() {
                    mInboxListView.smoothScrollToPosition(selectedItemPosition);
                }
            });
            showItemDetails(selectedItemPosition);
        }
    }

    private void showItemDetails(int itemPosition) {
        // Does nothing while hidden, which is the case while a details fragment is showing.
        if (isHidden()) {
            return;
        }
        InboxItem inboxItem = mNotificationsAdapter.getItem(itemPosition);
        // An item is marked reviewed on click only if it asks for that; the count drops only when
        // setReviewed returns true.
        if (inboxItem.isSetReadStateOnItemClick()) {
            if (inboxItem.setReviewed()) {
                onNotificationMessagesCountDecrease();
            }
        }
        if (inboxItem.isExpandable()) {
            switchToDetailsFragment(inboxItem);
        }
    }

    private void switchToDetailsFragment(InboxItem inboxItem) {
        // This fragment is hidden, not removed, so the list and its adapter survive until the user
        // goes back.
        NotificationDetailsFragment inboxDetailsFragment = new NotificationDetailsFragment(inboxItem);
        startFragmentTransaction().
                setCustomAnimations(R.anim.tab_right_to_left_in_animation, R.anim.tab_right_to_left_out_animation).
                hide(this).
                add(R.id.notification_fragments_container, inboxDetailsFragment, NotificationDetailsFragment.TAG).
                commitAllowingStateLoss();
        // The controller is told the details fragment is now current.
        mNotificationsController.setCurrentNotificationFragment(inboxDetailsFragment);
    }

    @Override
    protected void updateHeaderState(BackHeaderView backHeaderView) {
        backHeaderView.hideBackButton();
        // The header's update button reloads the inbox.
        backHeaderView.initUpdateButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInboxItems();
            }
        });
    }

    @Override
    protected String getHeaderTitle(DarioResources darioResources) {
        // The title comes from the "InboxTitle" resource key.
        return darioResources.getString("InboxTitle");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
        showItemDetails(itemPosition);
    }

    @Override
    public void onNotificationMessagesCountDecrease() {
        mContainerActivity.mHeader.decreaseNotificationMessagesCount();
    }

    @Override
    public void onShow(InboxItem inboxItem) {
        mNotificationsController.addUpdateInboxItemViewStateTask(inboxItem);
    }

    @Override
    public void onHide(InboxItem inboxItem) {
        mNotificationsController.removeUpdateInboxItemViewStateTask(inboxItem);
    }
}
