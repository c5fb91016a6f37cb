package com.cynevia.darioandroid.slidingpane.notifications.utils;

import com.cynevia.darioandroid.slidingpane.notifications.NotificationContentFragment;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;
import com.cynevia.darioandroid.slidingpane.notifications.list.NotificationListFragment;
import com.cynevia.darioandroid.slidingpane.notifications.utils.other.InboxItemReadStateUpdateController;

import java.util.Map;

/**
 * Runs the side pane's inbox: it marks items read once they have been in view for a while,
 * knows which pane fragment is showing, and opens the item that an inbox link names.
 */
public class NotificationsController {

    /**
     * The inbox link parameter that names the item to open.
     */
    public static final String PARAM_NOTIFICATION_ID = "id";

    private final InboxItemReadStateUpdateController mReadStateController = new InboxItemReadStateUpdateController();
    private NotificationListFragment mNotificationListFragment;
    private NotificationContentFragment mCurrentNotificationFragment;

    public void setNotificationListFragment(NotificationListFragment fragment) {
        mNotificationListFragment = fragment;
        mReadStateController.setNotificationMessagesCountDecreaseListener(fragment);
    }

    public void setCurrentNotificationFragment(NotificationContentFragment fragment) {
        mCurrentNotificationFragment = fragment;
    }

    public NotificationContentFragment getCurrentNotificationFragment() {
        return mCurrentNotificationFragment;
    }

    public void addUpdateInboxItemViewStateTask(InboxItem inboxItem) {
        mReadStateController.addTask(inboxItem, true);
    }

    public void removeUpdateInboxItemViewStateTask(InboxItem inboxItem) {
        mReadStateController.removeTask(inboxItem);
    }

    /**
     * Opens the item that the link's parameters name, once the list exists.
     */
    public void handleAction(Map<String, Object> params) {
        Object id = params == null ? null : params.get(PARAM_NOTIFICATION_ID);
        if (mNotificationListFragment != null && id != null) {
            mNotificationListFragment.selectInboxItem(id.toString());
        }
    }
}
