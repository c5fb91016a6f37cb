/*
 * Shows the user's favorite foods as a checkbox list and keeps the checked ones in mCheckedItems.
 * Once more than one item is checked, a combo button slides in. Clicking it hands the checked list
 * to the new-carbs fragment as a combo. A search term passed in the arguments under "search" runs
 * at once if the food database client exists. Otherwise it waits in mSearchRunnable until the
 * FatSecret credentials refresh and create that client. Reloading the recent list is put off while
 * the fragment is hidden or the base sliding pane is open, and delayedInit runs any deferred load.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fatsecret.Credentials;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("ValidFragment")
public class DataEntryFoodFragment extends DataEntryExtendedCarbsFragment {


    /**
     * Created once in init. Its size drives the combo button, which needs two or more items, and
     * initRecentList uses it to restore checkbox states.
     */
    private CopyOnWriteArrayList<ExtendedItem> mCheckedItems;
    private View mExtraCombo;
    /**
     * The pending search, saved while foodDBClient is null. Only the latest one is kept. It runs
     * once after a successful credentials refresh and is dropped in onDestroyView.
     */
    private Runnable mSearchRunnable;

    /**
     * Set when loadRecentList is called while the sliding pane is open. delayedInit runs it and
     * clears it.
     */
    private Runnable mDelayedListLoadingTask;

    /**
     * Set when updateFragmentState runs while the fragment is hidden. loadRecentList clears it
     * once it really loads.
     */
    private boolean mNeedToReloadList;

    /**
     * Argument key that checkArguments reads for an initial search term.
     */
    private final static String SEARCH_KEY = "search";
    /**
     * Each instance of this fragment has its own Credentials object. Only the first init creates
     * it; later inits only refresh it.
     */
    private Credentials fatsecretCredentials;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);


        mExtraCombo = view.findViewById(R.id.combo_layout);
        // The same list object is assigned to sSavedItems, not a copy, so the combo screen sees
        // the current selection.
        mExtraCombo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putBoolean("is combo", true);
                sSavedItems = mCheckedItems;
                swapToDataEntryNewCarbsFragment(arguments);
            }
        });
        mExtraCombo.findViewById(R.id.combo_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainerActivity.getPopupsController().showTopAlignedPopup(getStringByKey("IPExtendedCarbsComboInfoTitle"), getStringByKey("IPExtendedCarbsComboInfoMessage"), getStringByKey("QDECloseTitle"));
            }
        });
        mLockableScrollView.setScrollEnabled(true);
        mShouldPreventBackSliding = false;
        mIsAppeared = true;

        // The creation arguments may carry a search term that starts a search right away.
        checkArguments(getArguments());
        mIsAddButtonTurned = false;
        return view;
    }



    private void initCredentials() {

        // Makes this method create the object once. After that, init only calls refresh on the
        // existing instance.
        if (fatsecretCredentials != null){
            return;
        }
        fatsecretCredentials = new Credentials(new Credentials.OnLoadListener() {
            @Override
            public void credebtialsDidRefresh(Credentials credentials) {
                // Each successful refresh replaces the client with one built from the new
                // response. The pending search then runs on the UI thread and is cleared so it
                // can't run twice.
                foodDBClient = new FoodDbClient(fatsecretCredentials.getResponse());
                mContainerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchRunnable != null){
                            mSearchRunnable.run();
                            mSearchRunnable = null;
                        }

                    }
                });
            }

            // A failed refresh is ignored. Any pending search stays queued until a later refresh
            // succeeds.
            @Override
            public void credebtialsDidFailToRefresh(Credentials credentials, Credentials.Error error) {
            }
        });
        fatsecretCredentials.refreshWithAccessToken(mContainerActivity);
    }


    public void updateHeaderTitle() {
        TabDarioActivity tabDarioActivity  = mContainerActivity;
        // Shows a plain title when back sliding is prevented. onCreateView sets that flag to
        // false, so the left slide control normally shows.
        tabDarioActivity.mHeader.showControl(mShouldPreventBackSliding ? HeaderControlType.TITLE_ONLY : HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending search so a later credentials refresh has nothing to run against a
        // destroyed view.
        mSearchRunnable = null;
    }

    @Override
    public void updateStateOnArgumentsChange(Bundle mArguments) {
        checkArguments(mArguments);
    }

    private void checkArguments(Bundle savedInstanceState) {
        // Null arguments, or a missing or empty term, start no search.
        if (savedInstanceState == null) {
            return;
        }
        String search = savedInstanceState.getString(SEARCH_KEY);
        if (search == null || search.isEmpty()) {
            return;
        }
        search(search);
    }

    /**
     * Both branches do the same work: open the search UI, then post the text and dropdown so they
     * run later on the UI thread, after handleSearchClickEvent returns. The only difference is
     * whether this runs now or after the client is created.
     */
    private void search(final String searchValue) {
        if (foodDBClient == null) {
            mSearchRunnable = new Runnable() {
                @Override
                public void run() {
                    handleSearchClickEvent();
                    mSearch.post(new Runnable() {
                        @Override
                        public void run() {
                            mSearch.setText(searchValue);
                            mSearch.showDropDown();
                        }
                    });
                }
            };
        } else {
            handleSearchClickEvent();
            mSearch.post(new Runnable() {
                @Override
                public void run() {
                    mSearch.setText(searchValue);
                    mSearch.showDropDown();
                }
            });
        }
    }

    @Override
    protected void handleNewFood(final CarbsItem carbsItem) {

    }

    /**
     * Hides the recent/favourites switcher and the result view, refreshes or creates the
     * credentials, and creates the checked list once so earlier selections survive repeated calls.
     */
    private void init() {
        mRecentFavouritesSwitcher.setVisibility(View.GONE);
        mResultView.setVisibility(View.GONE);
        if (fatsecretCredentials != null) {
            fatsecretCredentials.refreshWithAccessToken(getActivity());
        } else {
            initCredentials();
        }
        if (mCheckedItems == null) {
            mCheckedItems = new CopyOnWriteArrayList<>();
        }

    }

    @Override
    protected boolean isItemFromSearchFavorite() {
        return true;
    }

    @Override
    protected void initRecentList() {
        // Before the base class builds the list, each favorite's checkbox is set from membership
        // in mCheckedItems, which uses equals.
        if (mFavoritesItems != null && mCheckedItems != null) {
            for (ExtendedItem item : mFavoritesItems) {
                if (mCheckedItems.contains(item)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }
        }
        super.initRecentList();
    }

    @Override
    protected void saveDataToMainFragment() {

    }

    @Override
    protected void swapToDataEntryNewCarbsFragment(Bundle args) {
        // Null arguments are allowed. "is from qde" is always forced to false, whatever the caller
        // passed.
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("is from qde", false);
        mContainerActivity.getScreenSwitchController().switchChildFragment(DataEntryNewCarbsFragment.class, this, args, mFm);
    }

    @Override
    protected void updateFragmentState() {
        // While hidden, the method only records that a reload is needed. Header, init and reload
        // wait for the next call made while visible.
        if (isHidden()) {
            mNeedToReloadList = true;
            return;
        }
        updateHeaderTitle();
        init();
        if (mNeedToReloadList) {
            loadRecentList();
        }
    }

    @Override
    protected void loadRecentList() {
        // Falls back to getActivity when mContainerActivity is not set yet.
        TabDarioActivity activity = (mContainerActivity != null) ? mContainerActivity : (TabDarioActivity) getActivity();
        // Loads now only if there is no base layout or it is closed. Otherwise it defers to
        // delayedInit, and mNeedToReloadList stays true. The deferred task calls this method
        // again, so the check is repeated.
        if (activity.getBaseLayout() == null || !activity.getBaseLayout().isOpen()){
            mNeedToReloadList = false;
            super.loadRecentList();
        } else {
            mDelayedListLoadingTask = new Runnable() {
                @Override
                public void run() {
                    loadRecentList();
                }
            };
        }
    }

    @Override
    protected String getTitle() {
        return mRes.getString("FoodMenuTitle");
    }

    @Override
    protected ExtendedItemsListAdapter.IOnListItemClickListener getOnListItemClickListener() {
        return new ExtendedItemsListAdapter.IOnListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Toggles the clicked favorite. For example, checking two items makes the size 2
                // and shows the combo button, and unchecking one makes it 1 and hides it.
                if (mCheckedItems.contains(mFavoritesItems.get(position))) {
                    mCheckedItems.remove(mFavoritesItems.get(position));

                } else {
                    mCheckedItems.add(mFavoritesItems.get(position));
                }
                checkComboVisibility();
            }
        };
    }

    private void checkComboVisibility() {
        if (mCheckedItems != null && mCheckedItems.size() > 1) {
            showComboButton();
        } else {
            hideComboButton();
        }
    }

    private void showComboButton() {
        if (mExtraCombo.getVisibility() != View.VISIBLE) {
            // Slides up from one own height below into place over 250 ms. The visibility check
            // avoids restarting the slide when the button is already shown.
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            animation.setDuration(250);
            mExtraCombo.setVisibility(View.VISIBLE);
            mExtraCombo.startAnimation(animation);
        }
    }

    private void hideComboButton() {
        if (mExtraCombo.getVisibility() == View.VISIBLE) {
            // Slides down by its own height. The view is set GONE right after the animation
            // starts.
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1);
            animation.setDuration(250);
            mExtraCombo.startAnimation(animation);
            mExtraCombo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void putItemToRecentList(ExtendedItem item, int i) {
        // Rows in this fragment are shown as checkboxes before the base class stores them.
        item.setToCheckbox();
        super.putItemToRecentList(item, i);
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        super.applyLocalization(res, reason);
        ((TextView) mExtraCombo.findViewById(R.id.combo_label)).setText(res.getString("ExtendedCarbsSaveAsComboTitle"));
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        return FoodMenuTransitFragment.class;
    }

    @Override
    protected void delayedInit() {
        // Runs the deferred list load first, then any pending recent-list set, then re-enables the
        // sliding menu.
        mIsAppeared = true;
        if (mDelayedListLoadingTask != null) {
            mDelayedListLoadingTask.run();
            mDelayedListLoadingTask = null;
        }

        if (mRecentNeedToBeSet) {
            setRecentList();
            mRecentNeedToBeSet = false;
        }

        enableSlidingMenu();
    }

    @Override
    protected void checkSelection(CarbsItem item) {
        // Only a non-favorite item that is currently checked is removed from the selection, and
        // then the combo button is updated.
        if (!item.isFavorite()) {
            if (mCheckedItems.contains(item)) {
                mCheckedItems.remove(item);
                checkComboVisibility();
            }
        }
    }

    @Override
    protected void onSearchShown() {
        // The combo button is hidden while search is shown. onSearchHidden brings it back if two
        // or more items are still checked.
        hideComboButton();
    }

    @Override
    protected void onSearchHidden() {
        checkComboVisibility();
    }

    private void enableSlidingMenu() {
        if (mContainerActivity != null) {
            SlidingPaneLayout layout = mContainerActivity.getBaseLayout();
            if (layout != null) {
                layout.setSlideAllowed(true);
            }
        }
    }
}
