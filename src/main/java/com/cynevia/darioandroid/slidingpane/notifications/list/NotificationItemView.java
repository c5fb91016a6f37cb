/*
 * One row of the inbox list: a FrameLayout that inflates the row layout and has setters for the
 * icon, title, message, date and state indicator. setDataHolder binds an InboxItem. It clears the
 * previous item's reference to this row, gives the new item a reference back, and fills every
 * field from it, so a recycled row is linked to only one item at a time. The state indicator shows
 * while the item is unreviewed. setViewedState animates that change, while binding applies it at
 * once.
 */
package com.cynevia.darioandroid.slidingpane.notifications.list;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class NotificationItemView extends FrameLayout {

    /**
     * Duration passed to the animated visibility change of the state indicator.
     */
    private static final int VIEW_STATE_CHANGE_ANIMATION_DURATION = 250;

    private ImageView mIconView;
    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private TextView mDateTextView;
    private View mStateView;
    private View mDetailsButton;
    private InboxItem mInboxItem;

    public NotificationItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.notifications_item_background_selector);
        inflate(context, R.layout.notification_item, this);
        mStateView = findViewById(R.id.notification_item_state_view);
        mIconView = (ImageView) findViewById(R.id.notification_item_icon);
        mTitleTextView = (TextView) findViewById(R.id.notification_title_view);
        mMessageTextView = (TextView) findViewById(R.id.notification_message_view);
        mDateTextView = (TextView) findViewById(R.id.notification_date_view);
        mDetailsButton = findViewById(R.id.notification_item_details_button);
    }

    public void setImageIconResourceId(int resourceId) {
        mIconView.setImageResource(resourceId);
    }

    public void setTitleText(String text) {
        mTitleTextView.setText(text);
    }

    public void setMessageText(String text) {
        mMessageTextView.setText(text);
    }

    public void setDate(String dateText) {
        mDateTextView.setText(dateText);
    }

    public void setDateTextColor(int color) {
        mDateTextView.setTextColor(color);
    }

    public void setViewedState(boolean removeStateView) {
        // The flag is inverted: true (viewed) hides the indicator and false shows it.
        DarioAnimationUtils.changeViewVisibilityState(mStateView, !removeStateView, VIEW_STATE_CHANGE_ANIMATION_DURATION);
    }

    private void setViewedStateInstantly(boolean removeStateView) {
        // GONE, so a hidden indicator takes no space in the row.
        mStateView.setVisibility(removeStateView ? GONE : VISIBLE);
    }

    public void setExpandable(boolean expandable) {
        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not they
        // expand.
        mDetailsButton.setVisibility(expandable ? VISIBLE : INVISIBLE);
    }

    public void setDataHolder(InboxItem inboxItem) {
        // Clearing the old item's link first keeps a recycled row from being updated through the
        // item it showed before.
        if (mInboxItem != null) {
            mInboxItem.clearViewReference();
        }
        mInboxItem = inboxItem;
        mInboxItem.setItemView(this);
        setImageIconResourceId(inboxItem.getIconResourceId());
        applyTitle(inboxItem);
        setMessageText(inboxItem.getAbstract());
        setDate(inboxItem.getDateText());
        setDateTextColor(getResources().getColor(inboxItem.getStyle().getDisplay().getDateDisplayTextColorId()));
        // Applied instantly, not animated, so a reused row shows the new item's state at once.
        setViewedStateInstantly(inboxItem.isReviewed());
        setExpandable(inboxItem.isExpandable());
    }

    public InboxItem getDataHolder() {
        return mInboxItem;
    }

    private void applyTitle(InboxItem inboxItem) {
        String title = inboxItem.getTitle();
        // A missing or empty title is replaced by "Title's empty " followed by the item's
        // priority.
        if (title == null || title.isEmpty()) {
            title = "Title's empty " + inboxItem.getPriority();
        }
        // Reads mInboxItem rather than the parameter; setDataHolder assigns the field before
        // calling this, so both are the same item. The status is added in angle brackets after the
        // title.
        String statusString = " <" + mInboxItem.getStatus() + ">";

        setTitleText(title + statusString);
    }
}
