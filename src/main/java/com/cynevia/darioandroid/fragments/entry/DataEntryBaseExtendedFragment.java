/*
 * Base fragment for an extended data entry screen that collects items into a running result. It
 * inflates one shared layout holding a search field, a recent/favourites switcher over a list of
 * pickable items, and a result view listing the picked items, optionally with a quick-entry ruler.
 * Tapping a list row asks the subclass for an item, appends it to mCalculatedItems (shared with
 * SelectedItemsAdapter), opens the result view, may show an action sheet and has the subclass
 * refresh its summary. The pickable list is bound only once the fragment has appeared:
 * initRecentList defers the work through mRecentNeedToBeSet until onFragmentAppeared or
 * onFragmentReappeared. saveData refreshes the summary, hands the data to the main fragment and
 * navigates back.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.DataEntryLinearLayoutWithAdapter;
import com.cynevia.darioandroid.custom.ExtendedDataEntry.ExtendedDataEntryItemRow;
import com.cynevia.darioandroid.custom.ExtendedDataEntry.ExtendedDataEntryResultView;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.custom.LockableScrollView;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedInit;
import com.cynevia.darioandroid.popups.BaseCustomPopup;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ExtendedDataEntryActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DataEntryBaseExtendedFragment extends BaseFragmentWithDelayedInit {
    protected View mRecentSection;
    protected MultiButtonSwitcher mRecentFavouritesSwitcher;
    protected DataEntryLinearLayoutWithAdapter mRecentList;
    protected ArrayList<ExtendedItem> mRecentItems;
    protected ArrayList<ExtendedItem> mFavoritesItems;
    protected ExtendedItemsListAdapter mActivityTypesListAdapter;
    protected boolean mIsAppeared;
    private GestureDetector mGestureDetector;
    protected LockableScrollView mLockableScrollView;
    protected ExtendedDataEntryResultView mResultView;
    protected SelectedItemsAdapter mCalculatedActivitiesListAdapter;
    protected CopyOnWriteArrayList<ExtendedItem> mCalculatedItems;
    protected View mAddButton;
    protected boolean mIsAddButtonTurned;
    protected View mCloseSearchView;
    protected boolean mRecentNeedToBeSet;
    protected AutoCompleteTextView mSearch;
    protected FrameLayout mMainFrame;
    protected View mExtendedHeader;
    protected View mContentLayout;
    protected FontTextView mListDescription;

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Fragments here are managed by the parent fragment's child manager, so this screen is
        // swapped among its siblings inside that parent.
        return getParentFragment().getChildFragmentManager();
    }

    public DataEntryBaseExtendedFragment() {
        // The detector is built once per instance and is fed every touch that reaches the scroll
        // view in onCreateView.
        mGestureDetector = initGestureDetector();
    }

    protected abstract String getTitle();

    abstract int getSwitcherButtonsCount();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both flags are reset on each view creation, so deferral of the recent list starts fresh
        // for the new view hierarchy.
        mIsAppeared = false;
        mRecentNeedToBeSet = false;
        mRootView = inflater.inflate(R.layout.data_entry_base_extended_fragment_layout, null);


        mRecentSection = mRootView.findViewById(R.id.recent_favourites_section);
        mAddButton = mRootView.findViewById(R.id.add_activity_control);
        mLockableScrollView = (LockableScrollView) mRootView.findViewById(R.id.data_entry_scroll_view);
        // Every touch on the scroll view, including scrolls, goes to the gesture detector (which
        // may hide an action sheet) and closes the search suggestions.
        mLockableScrollView.setAllTouchListener(new LinearLayoutWithAllTouchListener.AllTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                mSearch.dismissDropDown();
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddButton();
            }
        });

        mSearch = (AutoCompleteTextView) mRootView.findViewById(R.id.header_search);
        mMainFrame = (FrameLayout) mRootView.findViewById(R.id.main_frame);
        mExtendedHeader = mRootView.findViewById(R.id.extended_header);
        mContentLayout = mRootView.findViewById(R.id.content_layout);
        mRecentList = (DataEntryLinearLayoutWithAdapter) mRootView.findViewById(R.id.calories_burnt_saved_user_activities_list);
        mListDescription = (FontTextView) mRootView.findViewById(R.id.list_description);
        mCloseSearchView = mRootView.findViewById(R.id.close_search_btn);
        // Clearing the adapter makes setRecentList build and bind a new adapter for this view
        // instead of only notifying one attached to an old list view.
        mActivityTypesListAdapter = null;
        // The order matters: initResultView creates mCalculatedItems and mResultView before
        // setDataFromMainFragment runs, and loadRecentList comes last because setRecentList reads
        // the switcher's selected button.
        initSearch();
        initRecentFavouritesSwitcher();
        initResultView();
        setDataFromMainFragment();
        loadRecentList();
        return mRootView;
    }

    protected void initSearch() {
    }

    protected abstract void onClickAddButton();

    /**
     * Toggles the add button between 0 and 45 degrees around its centre, e.g. first call rotates 0
     * to 45 and shows the close-search view, the next rotates 45 to 0 and hides it.
     */
    protected void turnAddButton() {
        Animation animation;
        if (!mIsAddButtonTurned) {
            mCloseSearchView.setVisibility(View.VISIBLE);
            animation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            mCloseSearchView.setVisibility(View.INVISIBLE);
            animation = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(250);
        // Fill-after keeps the button at its final angle once the 250 ms animation ends, since a
        // view animation does not change the view's own rotation.
        animation.setFillAfter(true);
        mAddButton.startAnimation(animation);
        // The flag flips only after the animation starts, so the branch above always reads the
        // state before this call.
        mIsAddButtonTurned = !mIsAddButtonTurned;
    }

    private void initResultView() {
        // The adapter wraps this same list instance, so items added or removed through
        // mCalculatedItems are what the result list shows after a notify.
        mCalculatedItems = new CopyOnWriteArrayList<>();
        mCalculatedActivitiesListAdapter = new SelectedItemsAdapter(mCalculatedItems);
        mResultView = (ExtendedDataEntryResultView) mRootView.findViewById(R.id.calories_result_view);
        // The ruler is set up whether or not it is wanted; the listeners below are attached only
        // when needRule returns true.
        mResultView.initQuickCaloriesRuler(needRule());
        if (needRule()) {
            mResultView.setOnRulerVisibilityChangeListener(new ExtendedDataEntryResultView.IOnRulerSectionAnimationListener() {
                @Override
                public void onRulerSectionAnimationFinished(int fromY, int toY) {
                    // When the ruler section finishes animating, the recent section slides by the
                    // same from/to offsets so the two stay aligned.
                    startRecentItemsSectionTranslateAnimation(fromY, toY);
                }
            });
            mResultView.fillQuickDataEntryRow(getQuickDataEntryTitle(), getQuickDataEntryUnits(), getQuickDataEntryIconId());

            mResultView.addRuleChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    // Wheel positions below the adapter's first valid item are ignored, so
                    // scrolling into those leading entries does not recompute the summary.
                    if (newValue < mResultView.getAdapter().getFirstValidItem()) {
                        return;
                    }
                    refreshSummary();
                }
            });
        }
        mResultView.setUnitsLabel(getUnitsLabel());
        mResultView.setListAdapter(mCalculatedActivitiesListAdapter);
        mResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position check guards against a click arriving for a row whose item was
                // already removed from the list.
                if (mCalculatedItems.size() > position) {
                    //don't show actionsheet if action sheet block is false
                    if (!mCalculatedItems.get(position).showActionSheet())
                        return;
                    showActionSheet(position);
                }
            }
        });
    }

    /**
     * Subclasses return false to drop the quick-entry ruler and its listeners.
     */
    protected boolean needRule() {
        return true;
    }

    /**
     * The action sheet is built now, but initialised only in onReadyToInit, once the container
     * activity reports the popup widget is ready.
     */
    protected void showActionSheet(final int position) {
        ExtendedDataEntryActionSheet actionSheet = getActionSheet(position);
        mContainerActivity.showActionSheet(actionSheet, position, new BaseActionSheet.InitializeListener() {
            @Override
            public void onReadyToInit(BaseCustomPopup popupWidget) {
                ExtendedDataEntryActionSheet actionSheet = (ExtendedDataEntryActionSheet) popupWidget;
                initActionSheet(actionSheet, position);

                actionSheet.setListener(new ExtendedDataEntryActionSheet.EventsListener() {
                    @Override
                    public void onClose(final ExtendedItem extendedItem) {
                        // Closing the sheet or changing a value both recompute the summary and
                        // redraw the rows, since the sheet edits the item in place.
                        refreshSummary();
                        mCalculatedActivitiesListAdapter.notifyDataSetChanged();
                    }


                    @Override
                    public void onValueChange() {
                        refreshSummary();
                        mCalculatedActivitiesListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        );
    }

    protected abstract ExtendedDataEntryActionSheet getActionSheet(int position);

    protected abstract void initActionSheet(ExtendedDataEntryActionSheet actionSheet, int position);

    protected abstract void refreshSummary();

    protected abstract String getQuickDataEntryTitle();

    protected abstract String getQuickDataEntryUnits();

    protected abstract int getQuickDataEntryIconId();

    protected abstract String getUnitsLabel();

    private void startRecentItemsSectionTranslateAnimation(int fromY, int toY) {
        // Animates the section's translationY property over 500 ms; the view keeps the final
        // offset afterwards.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRecentSection, "translationY", fromY, toY);
        animator.setDuration(500);
        animator.start();
    }

    protected abstract void loadRecentList();


    /**
     * Synchronized with onFragmentAppeared so the flag check and set cannot interleave; if the
     * fragment is not yet visible the binding is deferred by setting mRecentNeedToBeSet.
     */
    protected synchronized void initRecentList() {
        if (mIsAppeared) {
            setRecentList();
            mRecentNeedToBeSet = false;
        } else
            mRecentNeedToBeSet = true;
    }


    protected void setRecentList() {
        // Nothing is bound once the fragment is detached.
        if (isDetached()) return;
        if (mActivityTypesListAdapter != null) {
            // An existing adapter only needs a refresh; the null check is repeated inside the
            // runnable because onCreateView may clear the field before it runs.
            mContainerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivityTypesListAdapter != null)
                        mActivityTypesListAdapter.notifyDataSetChanged();
                }
            });
            return;
        }
        // A new adapter starts with an empty list; switchBetweenActivitiesLists then fills it
        // through setListFromSwitcher for whichever switcher button is currently selected.
        mActivityTypesListAdapter = new ExtendedItemsListAdapter<ExtendedItem>(mContainerActivity, new ArrayList<ExtendedItem>(), getOnListItemClickListener(), getDropDownContainerFiller(), getHiddenSectionFiller());
        switchBetweenActivitiesLists(mRecentFavouritesSwitcher.getSelectedViewNumber());

        // Attaching the adapter is posted to the UI thread since this method may be reached from
        // another thread.
        mContainerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecentList.setAdapter(mActivityTypesListAdapter);
            }
        });

    }

    protected ExtendedItemsListAdapter.HiddenSectionFiller getHiddenSectionFiller() {
        return null;
    }

    protected ExtendedItemsListAdapter.DropDownContainerFiller getDropDownContainerFiller() {
        return null;
    }

    protected ExtendedItemsListAdapter.IOnListItemClickListener getOnListItemClickListener() {
        // Returns the row click handler used by the pickable list; clicks are ignored while an
        // action sheet is open or when allowAdding refuses.
        return new ExtendedItemsListAdapter.IOnListItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (mContainerActivity.isActionSheetShown())
                    return;
                try {
                    if (!allowAdding())
                        return;
                    ExtendedItem item = pickItemFromList(position);
                    mCalculatedItems.add(item);
                    mResultView.open();
                    if (item.showActionSheet()) {
                        // indexOf returns the first element equal to the item, which gives the
                        // action sheet the row position it edits.
                        showActionSheet(mCalculatedItems.indexOf(item));
                    }
                    // The subclass hooks run after the item is in mCalculatedItems, so summary and
                    // combo see the new entry.
                    refreshCombo();
                    refreshSummary();
                    onAddItemClick(item);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                mResultView.updateListView();
                mResultView.hideRulerSection();
                return;
            }
        };
    }

    /**
     * Subclasses override this to refuse new items, e.g. when a limit is reached; refusal happens
     * before pickItemFromList is called.
     */
    protected boolean allowAdding() {
        return true;
    }

    protected void onAddItemClick(ExtendedItem extendedItem) {
    }

    protected void refreshCombo() {/* override if necessary*/}

    abstract ExtendedItem pickItemFromList(int position) throws CloneNotSupportedException;

    private void initRecentFavouritesSwitcher() {
        mRecentFavouritesSwitcher = (MultiButtonSwitcher) mRootView.findViewById(R.id.recent_favourites_switcher);
        // Deselection is disabled, so one list is always selected and the empty deselect callback
        // is not expected to matter.
        mRecentFavouritesSwitcher.setIsWhiteType(true);
        // The button count comes from the subclass and must match the names returned by
        // getListSwitcherButtonNames.
        mRecentFavouritesSwitcher.setButtonsCount(getSwitcherButtonsCount());
        mRecentFavouritesSwitcher.setDeselectable(false);
        mRecentFavouritesSwitcher.setOnMultiButtonClickListener(new MultiButtonSwitcher.OnMultiButtonSelectListener() {

            @Override
            public void onMultiButtonSelect(int selectedSetNumber) {
                switchBetweenActivitiesLists(selectedSetNumber);
            }

            @Override
            public void onMultiButtonDeselect() {

            }
        });
    }

    /**
     * switch between recent and favourites
     */
    private void switchBetweenActivitiesLists(int selectedSetNumber) {
        //check is data not initialized
        if (mActivityTypesListAdapter == null)
            return;

        setListFromSwitcher(selectedSetNumber);
        mActivityTypesListAdapter.notifyDataSetChanged();
    }

    abstract protected void setListFromSwitcher(int selectedSetNumber);

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        // Button names and the search hint are reapplied on every localization pass; the header
        // title is changed only while this fragment is visible.
        ArrayList<String> values = getListSwitcherButtonNames(resources);
        mRecentFavouritesSwitcher.setButtonNames(values);
        mSearch.setHint(resources.getString("FESFSearchFoodsSearchTextFieldTitle"));
        if (!isHidden())
            mContainerActivity.mHeader.setTitle(getTitle());
    }

    protected abstract ArrayList<String> getListSwitcherButtonNames(DarioResources config);

    /**
     * The summary is recomputed first so the main fragment receives up-to-date totals before
     * navigation back.
     */
    public void saveData() {
        refreshSummary();
        saveDataToMainFragment();
        mContainerActivity.getScreenSwitchController()
                .showPreviousChildFragment(mFm);
    }

    protected abstract void saveDataToMainFragment();

    protected abstract void setDataFromMainFragment();

    @Override
    protected void delayedInit() {

    }

    @Override
    protected Class<?> getMainFragmentClass() {
        return DataEntryTransitFragment.class;
    }

    @Override
    protected synchronized void onFragmentAppeared() {
        mIsAppeared = true;
        if (mRecentNeedToBeSet) {
            setRecentList();
            mRecentNeedToBeSet = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            loadRecentList();
        else
            mIsAppeared = false;
    }

    @Override
    protected void onFragmentReappeared() {
        mIsAppeared = true;
        if (mRecentNeedToBeSet) {
            setRecentList();
            mRecentNeedToBeSet = false;
        }
    }

    /**
     * Builds the detector that closes an open action sheet on a tap or on a sideways swipe over
     * the scroll view.
     */
    protected GestureDetector initGestureDetector() {
        class DataEntryGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mContainerActivity.hideActionSheet();
                return super.onSingleTapUp(e);
            }

            private boolean mIsScrolling;

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Check if we are not only scrolling.
                if (!mIsScrolling && (Math.abs(distanceX) >= Math.abs(distanceY))) {
                    // Hide an opened popup.
                    mContainerActivity.hideActionSheet();
                } else {
                    // Otherwise we suppress an action for later to know that
                    // we were scrolling.
                    mIsScrolling = true;
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            public void setIsScrolling(boolean isScrolling) {
                mIsScrolling = isScrolling;
            }
        }

        final DataEntryGestureDetectorListener listener = new DataEntryGestureDetectorListener();

        return new GestureDetector(mContainerActivity, listener) {
            @Override
            public boolean onTouchEvent(final MotionEvent ev) {
                // Lifting the finger ends the gesture, so the scrolling flag is cleared before the
                // next touch sequence begins.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    listener.setIsScrolling(false);
                }

                return super.onTouchEvent(ev);
            }
        };
    }

    /**
     * Subclasses bind one picked item into its row view here.
     */
    protected abstract void fillSelectedItem(ExtendedItem foodHistoryItem, SelectedItemsAdapter.ViewHolder viewHolder);

    /**
     * Adapter for the result view's list of picked items, backed directly by mCalculatedItems.
     */
    public class SelectedItemsAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final CopyOnWriteArrayList<ExtendedItem> mItems;

        private SelectedItemsAdapter(final CopyOnWriteArrayList<ExtendedItem> items) {
            mItems = items;
            mInflater = LayoutInflater.from(mContainerActivity);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0, so row ids cannot tell items apart.
            return 0;
        }

        /**
         * Out-of-range positions are ignored; after removal the result list, summary, row views
         * and combo are refreshed in that order.
         */
        private void removeItem(final int position) {
            if (mItems.size() <= position || position < 0) return;
            mItems.remove(position);
            mResultView.updateListView();
            refreshSummary();
            notifyDataSetChanged();
            refreshCombo();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final DataEntryBaseExtendedFragment.SelectedItemsAdapter.ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder stored in the tag. The delete listener is
            // attached on every bind, so it always refers to the displayed position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_list_item_layout, null);
                viewHolder = new DataEntryBaseExtendedFragment.SelectedItemsAdapter.ViewHolder();
                viewHolder.item = (ExtendedDataEntryItemRow) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DataEntryBaseExtendedFragment.SelectedItemsAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.item.setOnDeleteControlClickListener(new ExtendedDataEntryItemRow.IOnDeleteControlClickListener() {
                @Override
                public void onDeleteClick() {
                    removeItem(position);
                }
            });

            // The item is read by position on each bind, so rows always show the current list
            // contents after a removal.
            ExtendedItem currentItem = mItems.get(position);
            fillSelectedItem(currentItem, viewHolder);

            return convertView;
        }

        public class ViewHolder {
            ExtendedDataEntryItemRow item;
        }
    }

}
