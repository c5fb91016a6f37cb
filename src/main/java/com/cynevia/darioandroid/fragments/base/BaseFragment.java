/*
 * Base for the app's fragments. On attach it stores the host activity cast to T, a fragment
 * manager and the application object. On every resume or un-hide it reapplies localization and
 * then calls the updateFragmentState hook. It also hands out a lazily created DBAdapter. For the
 * two tab slide-in animations, it calls onFragmentAppeared or onFragmentReappeared when the
 * animation ends.
 */
package com.cynevia.darioandroid.fragments.base;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public abstract class BaseFragment<T extends BaseActivity> extends DarioLocalizedFragment {
    public static final int APPEARING_IN_ANIMATION = R.anim.tab_right_to_left_in_animation;
    public static final int REAPPEARING_IN_ANIMATION = R.anim.tab_left_to_right_in_animation;
    public T mContainerActivity;
    /**
     * Root view for current fragment
     */
    protected View mRootView;
    protected Dario mApp;
    protected FragmentManager mFm;
    private DBAdapter mDbAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be stored first, because the default initializeFragmentManager reads
        // it through getBaseActivity.
        initActivity();
        mFm = initializeFragmentManager();

        mApp = Dario.getInstance();
    }

    protected FragmentManager initializeFragmentManager() {
        return getBaseActivity().getSupportFragmentManager();
    }

    protected void initActivity() {
        // The cast is unchecked, so a host that is not a T only fails later, where a T-specific
        // member is used.
        mContainerActivity = (T) getActivity();
    }

    public BaseActivity getBaseActivity() {
        return mContainerActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    protected void updateState() {
        applyLocalization(mRes, ApplyLocalizationReason.STARTUP);
        updateFragmentState();
    }

    /**
     * Hook that is activated each time the fragment state is get updated:
     * - on appearance
     * - on resume
     */
    protected void updateFragmentState() {

    }

    public DBAdapter getDBAdapter() {
        // Creation is double-checked on the class lock, so every instance of every subclass shares
        // one lock; clearAdapter makes the next call fetch the adapter again.
        if (mDbAdapter == null) {
            synchronized (BaseFragment.class) {
                if (mDbAdapter == null) {
                    mDbAdapter = DBAdapter.getInstance(getActivity());
                }
            }
        }
        return mDbAdapter;
    }

    public void clearAdapter(){
        this.mDbAdapter = null;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        // A resource id of 0 means no transition, so no animation is loaded.
        if (nextAnim == 0) {
            return null;
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Only the two tab slide-in animations get the end listener; any other animation is
        // returned without triggering the appear hooks.
        if (nextAnim == APPEARING_IN_ANIMATION || nextAnim == REAPPEARING_IN_ANIMATION) {
            anim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (nextAnim == APPEARING_IN_ANIMATION) {
                        onFragmentAppeared();
                    } else {
                        onFragmentReappeared();
                    }
                }
            });
        }
        return anim;
    }

    protected void onFragmentAppeared() {
    }

    protected void onFragmentReappeared() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            handleOnHiddenChangeAppear();
        }
    }

    /**
     * Handles onHiddenChanged event in case of showing (hidden = false)
     */
    protected void handleOnHiddenChangeAppear() {
        updateState();
    }

    protected boolean isCurrentTagEqualsWithCurrentFragmentTag() {
        // Compares the activity's current tab tag with the tag derived from this runtime class, so
        // a subclass instance matches its own tag rather than the base class's.
        return TabDarioActivity.getCurrentFragmentTag().equals(ScreenSwitchController.getFragmentTag(this.getClass()));
    }

}
