package com.cynevia.darioandroid.slidingpane.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.custom.MenuListView;
import com.cynevia.darioandroid.fragments.header.CounterTextView;
import com.cynevia.darioandroid.fragments.inbox.InboxFragment;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the sliding menu. It also keeps a tag-to-position map so rows and sub-items can be
 * looked up and selected by tag.
 */
public class PanelMenuAdapter extends ArrayAdapter<PanelMenuItem> {

    private static final int LAYOUT_RESOURCE = R.layout.menu_item_layout;
    private static final int SUB_LAYOUT_RESOURCE = R.layout.menu_sub_item_layout;

    /**
     * Position record for a row or sub-item. A subViewIndex of -1 marks a top-level row; item is
     * set only for sub-items.
     */
    private static class ItemHolder {
        public View view;
        public int index;
        public int subViewIndex = -1;
        public PanelMenuItem.PanelMenuSubItem item;

        @Override
        public boolean equals(final Object o) {
            // Equal when it is the same instance, or when both the row index and the sub-item
            // index match. view and item are ignored.
            boolean isEqual = super.equals(o);
            if(!isEqual && o instanceof ItemHolder){
                ItemHolder dest = (ItemHolder)o;
                isEqual = dest.index == index && dest.subViewIndex == subViewIndex;
            }
            return isEqual;
        }
    }
    private LayoutInflater mInflater;
    private float mMaxItemHeight, mMinItemHeight;
    private int mCurrentItemHeight;
    /**
     * Holds only tags whose rows have been bound at least once. Each bind replaces the entry, so a
     * tag points to its most recently bound view.
     */
    private HashMap<String, ItemHolder> mMap;
    private ItemHolder mSelectedSubItem;
    private MenuListView.OnPressedListener mOnPressedListener;
    private DarioResources mRes;
    private View.OnClickListener onSubItemClickListener;
    private CounterTextView inboxCounterTextView;
    private int inboxUnreadCount = 0;
    private CounterTextView inboxCounterTextViewSub;
    /**
     * Tag of the row, and of the sub-item, that shows the inbox unread counter.
     */
    public static final String COUNTER_ITEM = InboxFragment.TAG;

    public PanelMenuAdapter(final Context context, List<PanelMenuItem> objects, DarioResources res) {
        super(context, LAYOUT_RESOURCE, objects);
        this.mRes = res;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMaxItemHeight = context.getResources().getDimension(R.dimen.menu_item_max_height);
        mMinItemHeight = context.getResources().getDimension(R.dimen.menu_item_min_height);
        mMap = new HashMap<>();
    }

    /**
     * Clamps the height to the min and max dimensions. For example, with min 40 and max 80, 100
     * becomes 80 and 20 becomes 40. The value takes effect on the next getView.
     */
    public void setItemHeight(final int height) {
        int newHeight = height;
        if(height > mMaxItemHeight){
            newHeight = (int) mMaxItemHeight;
        }else if(height < mMinItemHeight){
            newHeight = (int)mMinItemHeight;
        }
        mCurrentItemHeight = newHeight;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayoutWithAllTouchListener view = (LinearLayoutWithAllTouchListener)convertView;
        ViewHolder vh;
        if (view == null) {
            view = (LinearLayoutWithAllTouchListener)mInflater.inflate(LAYOUT_RESOURCE, null);
            view.setAllTouchListener(new LinearLayoutWithAllTouchListener.AllTouchListener() {
                @Override
                public void onTouch(MotionEvent ev) {
                    boolean isActionDown = ev.getAction() == MotionEvent.ACTION_DOWN;
                    if(isActionDown && mOnPressedListener != null){
                        mOnPressedListener.onPress(position);
                    }
                }
            });
            vh = new ViewHolder();
            vh.icon = (ImageView)view.findViewById(R.id.icon);
            vh.arrow = (ImageView)view.findViewById(R.id.arrow);
            vh.title = (TextView)view.findViewById(R.id.title);
            vh.subList = (MenuSubItemsContainer)view.findViewById(R.id.sub_items);
            vh.mainItem = view.findViewById(R.id.main_item);
            vh.counterTextView = (CounterTextView)view.findViewById(R.id.menu_item_counter);
            view.setTag(vh);
        }else{
            vh = (ViewHolder)view.getTag();
        }

        // 0 means no height has been set, so the layout's own height is kept.
        if(mCurrentItemHeight != 0){
            ViewGroup.LayoutParams layoutParams = vh.mainItem.getLayoutParams();
            layoutParams.height = mCurrentItemHeight;
        }

        boolean hasCounterItem=false;
        PanelMenuItem item = getItem(position);

        // Records where this tag was last bound, replacing any earlier entry.
        ItemHolder ih = new ItemHolder();
        ih.index = position;
        ih.view = view;
        mMap.put(item.tag, ih);

        // A profile bitmap, when present, takes precedence over the icon resource.
        if (item.getProfileBitmap() != null) {
            vh.icon.setImageBitmap(item.getProfileBitmap());
        } else {
            vh.icon.setImageResource(item.iconResource);
        }

        vh.title.setText(item.getTitle(mRes));

        // A reference to the counter view is kept so updateInboxCounter can refresh it without
        // rebinding. Other rows hide the counter because row views are recycled.
        if (COUNTER_ITEM.equals(item.tag)){
            hasCounterItem = true;
            inboxCounterTextView = vh.counterTextView;
            inboxCounterTextView.setVisibility(View.VISIBLE);
            inboxCounterTextView.setCount(inboxUnreadCount);
        } else {
            vh.counterTextView.setVisibility(View.GONE);
        }

        if (item.isExpandable()) {
            vh.arrow.setVisibility(View.VISIBLE);
            // Sub-item views are rebuilt on every bind of an expandable row.
            addSubItems(vh.subList, item.subItems, position, view, hasCounterItem);

            if (item.isOpen()) {
                vh.arrow.setImageResource(R.drawable.arrow_menu_open);
            } else {
                vh.arrow.setImageResource(R.drawable.arrow_menu_closed);
            }
        } else {
            vh.arrow.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Clears the container and refills it, registering each sub-item in mMap under its tag with
     * the parent index and its position in the list.
     */
    private void addSubItems(MenuSubItemsContainer subItemsContainer, List<PanelMenuItem.PanelMenuSubItem> list, int index, LinearLayoutWithAllTouchListener linearLayout, boolean hasCounterItem) {
        subItemsContainer.removeAllViews();

        int subIndex = 0;
        for (PanelMenuItem.PanelMenuSubItem subItem : list) {
            View child = mInflater.inflate(SUB_LAYOUT_RESOURCE, null);
            ItemHolder ih = new ItemHolder();
            ih.index = index;
            ih.subViewIndex = subIndex++;
            ih.view = child;
            ih.item = subItem;
            mMap.put(subItem.tag, ih);
            TextView childTV = (TextView)child.findViewById(R.id.title);
            LinearLayout imagesContainer = (LinearLayout)child.findViewById(R.id.images_container);
            childTV.setText(subItem.getTitle(mRes));
            // The images area is hidden only when there are no icons and the parent row is not the
            // counter row.
            if (subItem.icons == null && !hasCounterItem) {
                imagesContainer.setVisibility(View.GONE);
            } else {
                // Inbox sub item shows the unread counter
                if(hasCounterItem && COUNTER_ITEM.equals(subItem.tag)){
                    inboxCounterTextViewSub = (CounterTextView)child.findViewById(R.id.sub_item_counter_view);
                    // A count of 0 leaves the view as it is; updateInboxCounter sets it later.
                    if (inboxUnreadCount > 0){
                        inboxCounterTextViewSub.setCount(inboxUnreadCount);
                    }
                }

                if (subItem.icons != null) {
                    imagesContainer.setVisibility(View.VISIBLE);
                    for (Integer ir:subItem.icons) {
                        ImageView iv = new ImageView(getContext());
                        iv.setImageResource(ir);
                        imagesContainer.addView(iv);
                    }
                }
            }

            // Both states are set explicitly because the recycled child must follow the model's
            // flag.
            if(subItem.selected){
                child.setSelected(true);
            }else{
                child.setSelected(false);
            }

            // The tag carries the sub-item model so the shared click listener can tell which
            // sub-item was clicked.
            child.setTag(subItem);
            child.setOnClickListener(onSubItemClickListener);
            subItemsContainer.addSubItemView(child);
        }
    }


    public void setOnSubItemClickListener(View.OnClickListener onItemClickListener) {
        this.onSubItemClickListener = onItemClickListener;
    }

    /**
     * Checks the row for the tag among visible rows and, for a sub-item, marks it selected. An
     * unknown tag clears all pressed views instead.
     */
    public void setSelectedItem(final String tag, final MenuListView lv) {
        ItemHolder res = mMap.get(tag);
        if(res == null){
            lv.clearAllPressedView();
            return;
        }
        // A selected sub-item under a different row is cleared first.
        if (mSelectedSubItem != null) {
            if (mSelectedSubItem.item.selected && mSelectedSubItem.index != res.index) {
                mSelectedSubItem.view.setSelected(false);
                mSelectedSubItem.item.selected = false;
                mSelectedSubItem = null;
            }
        }

        int scrollTo = res.index;

        int first = lv.getFirstVisiblePosition();
        int last = lv.getLastVisiblePosition();
        // Only visible positions are updated; off-screen rows keep their checked state.
        for (int i = first; i <= last; i++) {
            if (i != scrollTo) {
                lv.setItemChecked(i, false);
            } else {
                lv.setItemChecked(i, true);
            }
        }

        if (res.subViewIndex != -1) {
            res.view.setSelected(true);
            res.item.selected = true;


            // equals compares indices, so selecting the same sub-item again does not clear it.
            if(mSelectedSubItem != null && !mSelectedSubItem.equals(res)){
                mSelectedSubItem.view.setSelected(false);
                mSelectedSubItem.item.selected = false;
            }
            mSelectedSubItem = res;
        }
    }

    public void unselectItem(final String tag, final MenuListView mMenu) {
        // The tag must already be in mMap; an unknown tag throws NullPointerException.
        mMenu.setItemChecked(mMap.get(tag).index, false);
    }

    public void setOnPressedListener(MenuListView.OnPressedListener listener) {
        mOnPressedListener = listener;
    }

    /**
     * For a sub-item tag, returns the parent row's tag. A row tag is returned unchanged, and an
     * unknown tag gives null.
     */
    public String getMainTag(final String parentTag) {
        ItemHolder ih = mMap.get(parentTag);
        if(ih == null){
            return null;
        }
        if(ih.subViewIndex == -1){
            return parentTag;
        }
        return getItem(ih.index).tag;
    }

    public int getIndex(final String tag) {
        ItemHolder ih = mMap.get(tag);
        if(ih == null){
            return -1;
        }
        return ih.index;
    }

    public View getView(final String tag) {
        ItemHolder item =  mMap.get(tag);
        if(item == null){
            return null;
        }
        return item.view;
    }

    /**
     * Caches the child views of a row so a recycled row skips findViewById.
     */
    public static class ViewHolder{
        public ImageView icon, arrow;
        public TextView title;
        public CounterTextView counterTextView;
        public MenuSubItemsContainer subList;
        public View mainItem;
    }

    /**
     * Stores the count for rows bound later and updates any counter views already bound.
     */
    public void updateInboxCounter(int count){
        inboxUnreadCount = count;
        if (inboxCounterTextView != null){
            inboxCounterTextView.setCount(count);
        }
        if (inboxCounterTextViewSub != null){
            inboxCounterTextViewSub.setCount(count);
        }
    }
}
