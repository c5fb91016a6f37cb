/*
 * Binds a list of ExtendedItem objects to ExtendedItemRecentRow views for an AdapterView, reusing
 * rows through a view holder kept in each row's tag. For each row, getView sets the name and icon,
 * then shows either an add icon or a checkbox, and runs the optional drop-down and hidden-section
 * fillers. When extended mode is on, tapping a row loads CarbsItem details once and toggles its
 * drop-down container. Add and checkbox events report the item's current index in the list to the
 * click listener. setExtended must be called before rows are bound for the tap toggle to be
 * attached.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.SingleCarbsView;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;

public class ExtendedItemsListAdapter<T extends ExtendedItem> extends BaseAdapter
{
    public static interface IOnListItemClickListener
    {
        void onItemClick(int position);
    }

    public static interface DropDownContainerFiller<T extends ExtendedItem>
    {
        public void fillDropDownContainer(T item, FrameLayout dropDownContainer);
    }

    public static interface HiddenSectionFiller<T extends ExtendedItem>
    {
        public void fillHiddenSection(T item, ExtendedItemRecentRow row);
    }



    /**
     * The caller's list is stored by reference, not copied, so later changes to it show up once
     * notifyDataSetChanged is called.
     */
    private ArrayList<T>                   mActivityTypes;
    private IOnListItemClickListener       mListItemClickListener;
    private DropDownContainerFiller<T>     mDropDownContainerFiller;
    private HiddenSectionFiller<T>         mHiddenSectionFiller;
    /**
     * Set only through setExtended; while true, every bound row gets the tap handler, which casts
     * the row's item to CarbsItem.
     */
    private boolean                        mIsExtended;
    /**
     * Scrolled to the bottom when the last row is opened, so it must be set whenever the last row
     * can open in extended mode.
     */
    private ScrollView                     mViewToScroll;


    public void setActivityTypes(ArrayList<T> activityTypes)
    {
        this.mActivityTypes = activityTypes;
    }

    /**
     * The context is not kept, and both fillers stay null, so getView skips the filler steps.
     */
    public ExtendedItemsListAdapter(BaseActivity context, ArrayList<T> items, IOnListItemClickListener onListItemClickListener)
    {
        this.mActivityTypes = items;
        this.mListItemClickListener = onListItemClickListener;
    }

    public ExtendedItemsListAdapter(BaseActivity context, ArrayList<T> items, IOnListItemClickListener onListItemClickListener, DropDownContainerFiller<T> dropDownFiller)
    {
        this(context, items, onListItemClickListener, dropDownFiller, null);
    }

    /**
     * Delegates to the three-argument constructor and then stores the fillers; either filler may
     * be null, which disables its step in getView.
     */
    public ExtendedItemsListAdapter(BaseActivity context, ArrayList<T> items, IOnListItemClickListener onListItemClickListener, DropDownContainerFiller<T> dropDownFiller, HiddenSectionFiller<T> hiddenSectionFiller)
    {
        this(context, items, onListItemClickListener);
        this.mDropDownContainerFiller = dropDownFiller;
        this.mHiddenSectionFiller = hiddenSectionFiller;
    }


    @Override
    public int getCount()
    {
        if(mActivityTypes != null)
        {
            return mActivityTypes.size();
        }
        return 0;
    }

    @Override
    public T getItem(int position)
    {
        // A position at or past the end returns null instead of throwing.
        if(mActivityTypes != null && position < mActivityTypes.size())
        {
            return mActivityTypes.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Checks both bounds, so with 3 items position 3 or -1 returns -1 instead of reaching
        // item.getId().
        if(position < getCount() && position >= 0)
        {
            T item = getItem(position);
            return item.getId();
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ActitvityViewHolder holder;

        // A row is inflated only when there is no recycled view, and the holder caches its child
        // lookups in the tag so a recycled row skips findViewById.
        if(convertView == null)
        {
            convertView = new ExtendedItemRecentRow(parent.getContext());

            holder = new ActitvityViewHolder();
            holder.activityIcon = (ImageView)convertView.findViewById(R.id.icon);
            holder.ftvActivityName = (TextView)convertView.findViewById(R.id.name);
            holder.dropDownContainer = (FrameLayout) convertView.findViewById(R.id.drop_down_container);
            holder.addActivityView = convertView.findViewById(R.id.add_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ActitvityViewHolder) convertView.getTag();
        }

        // Same as position < size: with 3 items, position 2 passes (3 >= 3) and position 3 falls
        // through to the log line.
        if(mActivityTypes != null && mActivityTypes.size() >= position + 1)
        {
            final T activityType = mActivityTypes.get(position);
            final ExtendedItemRecentRow row = ((ExtendedItemRecentRow) convertView);

            // The row keeps its item so the tap handler can read it back from the clicked view.
            row.setActivityType(activityType);

            holder.ftvActivityName.setText(activityType.getName());

            // Text and gravity are set on every bind because a recycled row may still show another
            // item's state.
            holder.ftvActivityName.setGravity(Gravity.LEFT);
            holder.ftvActivityName.invalidate();

            if(activityType instanceof CarbsItem)
            {
                ((CarbsItem) activityType).notifyContainerChange();
            }

            activityType.fillIcon(holder.activityIcon, position);

            if(activityType.hasAddButton())
            {
                holder.addActivityView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(mListItemClickListener != null)
                        {
                            // The index is looked up when the tap happens rather than taken from
                            // position, so it follows the list as it is then; indexOf uses equals,
                            // so an equal earlier item gives that earlier index, and a removed
                            // item gives -1.
                            int index = getItems().indexOf(activityType);
                            mListItemClickListener.onItemClick(index);
                        }
                    }
                });
            }
            else
            {
                // The checkbox is shown only when the list has more than one item; with a single
                // item it is hidden and the item is marked as having its right image hidden.
                if(getCount() > 1)
                {
                    activityType.setIsRightImageHidden(false);

                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                else
                {
                    activityType.setIsRightImageHidden(true);

                    holder.checkBox.setVisibility(View.GONE);
                    holder.checkBox.requestLayout();
                }

                holder.addActivityView.setVisibility(View.GONE);
                // The old listener is removed before setChecked so that a recycled row's previous
                // listener does not fire while this item's stored state is restored.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(activityType.isChecked());
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked)
                    {
                        // The listener runs before the item's checked flag is updated, so during
                        // the callback the item still holds its old value.
                        if(mListItemClickListener != null)
                        {
                            int index = getItems().indexOf(activityType);
                            mListItemClickListener.onItemClick(index);
                        }

                        activityType.setChecked(isChecked);
                    }
                });
            }

            if(mDropDownContainerFiller != null)
            {
                mDropDownContainerFiller.fillDropDownContainer(activityType, holder.dropDownContainer);
            }

            // The favourite button image is set only when a hidden-section filler is present.
            if(mHiddenSectionFiller != null)
            {
                mHiddenSectionFiller.fillHiddenSection(activityType, row);

                row.setFavouriteBtnImageResource(activityType.isFavorite());
            }

            if(mIsExtended)
            {

                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        final ExtendedItemRecentRow row = (ExtendedItemRecentRow) view;
                        // Extended mode requires every item to be a CarbsItem; any other type
                        // makes this cast throw.
                        final CarbsItem carbsItem = (CarbsItem) row.getActivityType();

                        // Details are requested only once per item; the response is posted to the
                        // UI thread before it is applied to the SingleCarbsView kept in the
                        // drop-down container's tag.
                        if(!carbsItem.isDetailsStartedLoading())
                        {
                            carbsItem.loadDetails(row.getDropDownContainer(), DataEntryExtendedCarbsFragment.foodDBClient, null, null, new FoodDbClient.OnLoadListener()
                            {
                                @Override
                                public void onReceiveFatsecretResponse(final FatsecretSearchBaseResponse fatsecretSearchBaseResponse)
                                {
                                    ((Activity) row.getContext()).runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((SingleCarbsView) row.getDropDownContainer().getTag()).setData(fatsecretSearchBaseResponse);
                                        }
                                    });
                                }

                                @Override
                                public void onFailWithException(Exception e)
                                {

                                }
                            });
                        }

                        // The item's isOpen flag, not the container's visibility, decides the
                        // direction of the toggle, so the two stay in step only through this
                        // handler.
                        if (carbsItem.isOpen())
                        {
                            row.getDropDownContainer().setVisibility(View.GONE);
                            carbsItem.setIsOpen(false);
                        }
                        else
                        {
                            row.getDropDownContainer().setVisibility(View.VISIBLE);

                            // Opening the last row scrolls the ScrollView to its end after a 100
                            // ms delay, which gives the expanded container time to be laid out.
                            if(position == getCount() - 1)
                            {
                                row.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mViewToScroll.fullScroll(View.FOCUS_DOWN);
                                    }
                                }, 100);
                            }

                            carbsItem.setIsOpen(true);
                        }
                    }
                });

                // shouldOpen is a one-shot request. It is cleared before the simulated click so
                // that a later rebind of the same row does not toggle it again and close it.
                if(activityType.isShouldOpen())
                {
                    activityType.setShouldOpen(false);
                    convertView.callOnClick();
                }
            }

            return convertView;
        }

        // Reached when the position is outside the list; the view is returned without being bound.
        DarioUtils.logE(getClass().getName() + " : getView() indexOutOfBounds");

        return convertView;
    }

    public static class ActitvityViewHolder
    {
        ImageView   activityIcon;
        TextView    ftvActivityName;
        FrameLayout dropDownContainer;
        View        addActivityView;
        CheckBox    checkBox;
    }

    /**
     * Returns the live backing list, which the click handlers also use to compute indexes.
     */
    public ArrayList<T> getItems()
    {
        return mActivityTypes;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Locks on the adapter itself; no other method here takes this lock.
        synchronized(this)
        {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Only rows bound after this call pick up the new mode.
     */
    public void setExtended(boolean isExtended, ScrollView viewToScroll)
    {
        this.mIsExtended = isExtended;
        this.mViewToScroll = viewToScroll;
    }
}
