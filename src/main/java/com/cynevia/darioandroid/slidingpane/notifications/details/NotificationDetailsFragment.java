/*
 * Detail screen for one inbox item, shown in place of the list. The item comes through the
 * constructor, and initContent fills the views only when an item is present, so the no-argument
 * constructor gives an empty screen. fillContent sets the icon and builds the action buttons. For
 * an unreviewed item it also attaches a listener that marks the item reviewed and lowers the
 * header's unread count. updateContent then sets the text fields and binds the buttons, and runs
 * again on a locale change. Going back removes this fragment, shows the list fragment and records
 * the list as current in the controller.
 */
package com.cynevia.darioandroid.slidingpane.notifications.details;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.notifications.BackHeaderView;
import com.cynevia.darioandroid.slidingpane.notifications.NotificationContentFragment;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemActions;
import com.cynevia.darioandroid.slidingpane.notifications.list.NotificationListFragment;

/**
 * Lint's ValidFragment check is turned off because of the constructor that takes an item.
 */
@SuppressLint("ValidFragment")
public class NotificationDetailsFragment extends NotificationContentFragment {

    public static final String TAG = ScreenSwitchController.getFragmentTag(NotificationDetailsFragment.class);

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mDateView;

    private NotificationDetailsButtonSection mButtonsSection;

    /**
     * Null when built through the no-argument constructor; initContent, getHeaderTitle and
     * updateLocalization check for this.
     */
    private InboxItem mInboxItem;

    public NotificationDetailsFragment() {
    }

    public NotificationDetailsFragment(InboxItem inboxItem) {
        this.mInboxItem = inboxItem;
    }

    @Override
    protected View createRootView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.notification_details_fragment, null);
    }

    @Override
    protected void initContent() {
        mIconView = (ImageView) mRootView.findViewById(R.id.notification_details_icon);
        mTitleView = (TextView) mRootView.findViewById(R.id.notification_details_title);
        mMessageView = (TextView) mRootView.findViewById(R.id.notification_details_message);
        mDateView = (TextView) mRootView.findViewById(R.id.notification_details_date);
        mButtonsSection = (NotificationDetailsButtonSection) mRootView.findViewById(R.id.notification_details_buttons_section);
        if (mInboxItem != null) {
            fillContent();
        }
    }

    private void fillContent() {
        mIconView.setImageResource(mInboxItem.getStyle().getIcon().getDetailedResourceId());
        InboxItemActions inboxItemActions = mInboxItem.getActions();
        // With no actions, the buttons stay uninitialized and updateButtons later binds nothing.
        if (!inboxItemActions.isEmpty()) {
            mButtonsSection.initializeButtons(inboxItemActions);
            // A reviewed item gets no listener, so its button clicks never change the unread
            // count.
            if (!mInboxItem.isReviewed()) {
                mButtonsSection.setReadStateUpdateListener(new DetailsReadStateUpdateListener() {
                    @Override
                    public void updateReadState() {
                        // The header count is lowered only when setReviewed returns true.
                        if (mInboxItem.setReviewed()) {
                            mContainerActivity.mHeader.decreaseNotificationMessagesCount();
                        }
                    }
                });
            }
        }
        // This runs after initializeButtons, so the buttons exist when updateButtons binds them.
        updateContent();
    }

    private void updateContent() {
        mTitleView.setText(mInboxItem.getTitle());
        mMessageView.setText(mInboxItem.getBody());
        mDateView.setText(mInboxItem.getDateText());
        mButtonsSection.updateButtons(mInboxItem.getActions());
    }

    @Override
    protected void updateHeaderState(BackHeaderView backHeaderView) {
        backHeaderView.hideUpdateButton();
        backHeaderView.initBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNotificationListFragment();
            }
        });
    }

    @Override
    protected String getHeaderTitle(DarioResources darioResources) {
        // Placeholder title used when no item was given.
        return mInboxItem == null ? "MYSTERIOUS TITLE" : mInboxItem.getTitle();
    }

    @Override
    public void updateLocalization() {
        if (mInboxItem != null) {
            // The item is reinitialized first, so updateContent rereads the title, body, date and
            // actions from the refreshed item.
            mInboxItem.init();
            updateContent();
        }
    }

    @Override
    public boolean handleBackPressEvent() {
        switchToNotificationListFragment();
        return false;
    }

    private void switchToNotificationListFragment() {
        // The list fragment is found by its tag. This fragment is removed rather than hidden, so
        // each opened item gets a new details fragment.
        NotificationContentFragment notificationListFragment = findFragment(NotificationListFragment.TAG);
        // Left-to-right animations mirror the right-to-left ones the list uses when opening
        // details. commitAllowingStateLoss lets the switch commit even after the activity state is
        // saved.
        startFragmentTransaction().
                setCustomAnimations(R.anim.tab_left_to_right_in_animation, R.anim.tab_left_to_right_out_animation).
                remove(this).
                show(notificationListFragment).
                commitAllowingStateLoss();
        // The controller is told the list is current again.
        mContainerActivity.getNotificationsController()
                .setCurrentNotificationFragment(notificationListFragment);
    }

}
