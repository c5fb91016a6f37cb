/*
 * BaseAdapter over a list of InboxItem objects, each drawn by a NotificationItemView. Besides
 * binding, getView reports visibility changes. When a recycled row drops an item read in VIEW mode
 * it calls onHide, and when a row shows an unreviewed VIEW-mode item it calls onShow. getView
 * calls the visibility listener without a null check, so it must be set before rows are drawn.
 */
package com.cynevia.darioandroid.slidingpane.notifications.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemReadMode;

import java.util.List;

public class NotificationsAdapter extends BaseAdapter {

    /**
     * setData replaces this reference, while remove changes the current list in place.
     */
    private List<InboxItem> mDataHolders;
    private ItemVisibilityChangeListener mItemVisibilityChangeListener;

    public NotificationsAdapter(List<InboxItem> dataHolders) {
        mDataHolders = dataHolders;
    }

    public void setData(List<InboxItem> dataHolders) {
        mDataHolders = dataHolders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataHolders.size();
    }

    @Override
    public InboxItem getItem(int position) {
        return mDataHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationItemView notificationItemView;
        if (convertView == null) {
            notificationItemView = new NotificationItemView(parent.getContext());
        } else {
            notificationItemView = (NotificationItemView) convertView;
            InboxItem oldInboxItem = notificationItemView.getDataHolder();
            if (oldInboxItem != null) {
                // onHide fires for any VIEW-mode item leaving the row, while onShow needs the new
                // item to be unreviewed.
                if (oldInboxItem.getReadMode() == InboxItemReadMode.VIEW) {
                    mItemVisibilityChangeListener.onHide(oldInboxItem);
                }
            }
        }
        InboxItem inboxItem = getItem(position);
        if (!inboxItem.isReviewed()) {
            if (inboxItem.getReadMode() == InboxItemReadMode.VIEW) {
                mItemVisibilityChangeListener.onShow(inboxItem);
            }
        }
        // Binding comes after the listener calls, and setDataHolder clears the old item's link to
        // this row.
        notificationItemView.setDataHolder(inboxItem);
        return notificationItemView;
    }

    /**
     * Does not notify observers; callers must call notifyDataSetChanged, as the swipe callback
     * does.
     */
    public void remove(InboxItem inboxItem) {
        mDataHolders.remove(inboxItem);
    }

    public void setItemVisibilityChangeListener(ItemVisibilityChangeListener itemVisibilityChangeListener) {
        mItemVisibilityChangeListener = itemVisibilityChangeListener;
    }

    public int getItemPositionById(String id) {
        for (int i = 0; i < mDataHolders.size(); i ++) {
            // Linear scan that returns the first item with a matching id, or -1 if none matches.
            if (mDataHolders.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
