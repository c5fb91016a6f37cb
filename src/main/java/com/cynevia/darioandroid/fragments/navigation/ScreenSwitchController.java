/*
 * Tracks and performs navigation among top-level menu fragments in one FragmentManager and the
 * stacked child fragments inside each menu fragment's child FragmentManager. Each menu tag maps to
 * a FragmentState, used here as a stack: child tags are pushed when a child is added and popped on
 * going back, and the MeasurementFragment.TAG state is current at start. Leaving a menu fragment
 * first pops its children down to the bottom one, then makes the target's state current, reusing
 * it if seen before. A child switch adds a new fragment over the current one and hides it, going
 * back removes the top and shows the one beneath, and both post an OnNavigatingToScreenEvent with
 * the shown tag.
 */
package com.cynevia.darioandroid.fragments.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.controller.FragmentState;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.navigation.eventBusEvents.OnNavigatingToScreenEvent;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class ScreenSwitchController {

    private static final String LOG_TAG = "ScreenSwitchController";


    private FragmentManager mMenuScreensFragmentManager;

    /**
     * Starts as the measurement tab's state, which the constructor registers, so the first switch
     * looks up that tab's fragment.
     */
    private FragmentState mCurrentFragmentState = new FragmentState(MeasurementFragment.TAG);
    /**
     * Null until the first switchMenuFragment; switchToPreviousMenuFragment dereferences it, so it
     * needs such a switch first.
     */
    private FragmentState mPreviousFragmentState;

    private Map<String, FragmentState> mFragmentStates;

    public ScreenSwitchController(FragmentManager menuScreensFragmentManager) {
        mMenuScreensFragmentManager = menuScreensFragmentManager;
        mFragmentStates = new HashMap<>();
        mFragmentStates.put(mCurrentFragmentState.getTag(), mCurrentFragmentState);
    }

    /*
     *
     * ONLY BASE FRAGMENTS
     *
     * */

    public void switchMenuFragment(String fragmentTag) {
        DarioUtils.log("switchMenuFragment " + fragmentTag);
        DarioUtils.log("mPreviousFragmentState " + (mPreviousFragmentState != null ? mPreviousFragmentState.toString() : null));
        DarioUtils.log("mCurrentFragmentState " + (mCurrentFragmentState != null ? mCurrentFragmentState.toString() : null));
        // The outgoing state is saved before the swap so switchToPreviousMenuFragment can return
        // to it.
        mPreviousFragmentState = mCurrentFragmentState;

        // Pops the children of the tab being left back to its bottom child. The current tag's
        // fragment must exist in the menu manager, or this throws NullPointerException.
        FragmentManager childFragmentManager = getFragment(mMenuScreensFragmentManager, mCurrentFragmentState.getTag()).getChildFragmentManager();
        switchToMainChildFragment(childFragmentManager);

        if (mFragmentStates != null && mFragmentStates.get(fragmentTag) != null)
            DarioUtils.log("mFragmentStates " + mFragmentStates.get(fragmentTag));

        // A state seen before is reused and still holds its single remaining child tag; an unseen
        // tag gets a fresh state with no children.
        mCurrentFragmentState = mFragmentStates.get(fragmentTag);

        if (mCurrentFragmentState == null) {
            mCurrentFragmentState = new FragmentState(fragmentTag);
            DarioUtils.log("new mCurrentFragmentState " + mCurrentFragmentState.toString());

            mFragmentStates.put(fragmentTag, mCurrentFragmentState);
        }
        logState();
    }

    public void switchToPreviousMenuFragment() {
        switchMenuFragment(mPreviousFragmentState.getTag());
    }

    /*
     *
     * ONLY CHILD FRAGMENTS
     *
     * */

    public void initMainChildFragment(Class<? extends Fragment> addingFragmentClass, Bundle data, FragmentManager childFragmentManager) {
        DarioUtils.log("initMainChildFragment");
        // The tag is the class's simple name, so each class maps to one tag in a child manager.
        String addingFragmentTag = getFragmentTag(addingFragmentClass);

        Fragment preExistingFragment = childFragmentManager.findFragmentByTag(addingFragmentTag);
        // Only a fragment not yet in the manager is created and has its tag pushed. One already
        // present gets its next animation suppressed and must be a BaseTabFragment, or the cast
        // fails.
        if (preExistingFragment == null) {
            DarioUtils.log("create fragment");
            try {
                // newInstance needs an accessible no-argument constructor. Any failure is reported
                // and the method returns before logState, with the stack unchanged because
                // addChildTag comes after these calls.
                Fragment addingFragmentInstance = addingFragmentClass.newInstance();
                addingFragmentInstance.setArguments(data);


                // The tag goes into the current menu state, so this must run while the menu
                // fragment that owns childFragmentManager is current.
                mCurrentFragmentState.addChildTag(addingFragmentTag);
                // commitAllowingStateLoss lets the add go through even after the activity saved
                // its state, at the cost of it not being restored.
                childFragmentManager.beginTransaction()
                        .add(R.id.transit_fragment_children_content_holder, addingFragmentInstance, addingFragmentTag)
                        .commitAllowingStateLoss();

            } catch (Exception e) {
                HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "adding Data: " + mCurrentFragmentState.toString());
                DarioUtils.logE(e.getMessage());
                return;
            }
        } else {
            DarioUtils.log("fragment's already here");
            ((BaseTabFragment) preExistingFragment).setPreventAnimation(true);

        }
        logState();
    }

    public void switchChildFragment(Class<? extends Fragment> addingFragmentClass, Fragment hidingFragment, Bundle data, FragmentManager childFragmentManager) {
        DarioUtils.log("switchChildFragment");
        // With no child recorded, the main child has not been set up yet, so the request is
        // dropped.
        if (mCurrentFragmentState.childCount() == 0) {
            DarioUtils.log("User, you click everything too fast, please don't do it. Sorry, but I won't switch to <" + getFragmentTag(addingFragmentClass) + "> from " + mCurrentFragmentState.toString());
            return;
        }
        String addingFragmentTag = getFragmentTag(addingFragmentClass);
        // Switching to the fragment already on top is ignored, but a class deeper in the stack is
        // added again as a new instance.
        if (addingFragmentTag.equals(mCurrentFragmentState.getCurrentChildTag())) {
            DarioUtils.log("I won't switch to the same fragment (" + addingFragmentTag + "), master");
            return;
        }

        Fragment addingFragmentInstance;

        try {
            addingFragmentInstance = addingFragmentClass.newInstance();
            addingFragmentInstance.setArguments(data);
            // The tag is pushed only after creation succeeds, so a failed newInstance leaves the
            // stack unchanged.
            mCurrentFragmentState.addChildTag(addingFragmentTag);
        } catch (Exception e) {
            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "adding Data: " + mCurrentFragmentState.toString());
            DarioUtils.logE(e.getMessage());
            return;
        }

        // The new fragment is added on top and the old one is only hidden, so it stays in the
        // manager for the back path.
        FragmentTransaction transaction = childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.tab_right_to_left_in_animation, R.anim.tab_right_to_left_out_animation)
                .add(R.id.transit_fragment_children_content_holder, addingFragmentInstance, addingFragmentTag);

        if (hidingFragment != null)
            transaction.hide(hidingFragment);

        transaction.commitAllowingStateLoss();

        logState();

        // Posted after the commit is requested, carrying the new top tag.
        DarioEventBus.getInstance().post(new OnNavigatingToScreenEvent(addingFragmentTag));
    }

    public void switchChildFragment(Class<? extends Fragment> addingFragmentClass, Bundle data, FragmentManager childFragmentManager) {
        Fragment hidingFragment;
        try {
            // Looks up the fragment now on top. If the state throws NoSuchElementException,
            // nothing is hidden.
            hidingFragment = childFragmentManager.findFragmentByTag(mCurrentFragmentState.getCurrentChildTag());

        } catch (NoSuchElementException e) {
            DarioUtils.logException("parent fragment wasnt initiated", e);
            hidingFragment = null;
        }

        switchChildFragment(addingFragmentClass, hidingFragment, data, childFragmentManager);
    }

    /**
     * The top fragment is removed rather than hidden, and the one below is shown with the
     * left-to-right animation. The event fires only when a fragment is shown.
     */
    private void showPreviousChildFragment(Fragment fragmentWhichWillShown, Fragment hidingFragment, FragmentManager childFragmentManager) {
        DarioUtils.logI("showPreviousChildFragment");

        FragmentTransaction transaction = childFragmentManager.beginTransaction().setCustomAnimations(R.anim.tab_left_to_right_in_animation, R.anim.tab_left_to_right_out_animation);
        if (hidingFragment != null)
            transaction.remove(hidingFragment);


        if (fragmentWhichWillShown != null) {
            transaction.show(fragmentWhichWillShown);
            DarioEventBus.getInstance().post(new OnNavigatingToScreenEvent(fragmentWhichWillShown.getTag()));

        }
        transaction.commitAllowingStateLoss();
        logState();
    }

    public boolean showPreviousChildFragment(FragmentManager childFragmentManager) {
        // At least two children are required, so the bottom child is never popped. For child tags
        // [A, B, C] this pops C, removes its fragment and shows B, leaving [A, B].
        if (!mCurrentFragmentState.isEmpty() && mCurrentFragmentState.childCount() >= 2) {
            String hidingFragmentTag = mCurrentFragmentState.popChildTag();
            Fragment fragmentWhichWillShown = null;
            try {
                // After the pop, the current child tag is the one that was beneath.
                fragmentWhichWillShown = getFragment(childFragmentManager, mCurrentFragmentState.getCurrentChildTag());

            } catch (NoSuchElementException e) {
                DarioUtils.logException("no fragment to got to ", e);
            }

            showPreviousChildFragment(fragmentWhichWillShown, getFragment(childFragmentManager, hidingFragmentTag), childFragmentManager);
            // Returns true once a tag was popped, even if either fragment was missing from the
            // manager.
            return true;
        }
        return false;
    }


    public boolean showPreviousChildFragmentIfHidden(FragmentManager childFragmentManager) {
        // Applies a more-than-one-child threshold before delegating.
        if (mCurrentFragmentState.childCount() > 1) {
            DarioUtils.log("showPreviousChildFragmentIfHidden true" + mCurrentFragmentState.childCount());

            showPreviousChildFragment(childFragmentManager);
            return true;
        }
        return false;
    }

    public boolean switchToMainChildFragment(FragmentManager childFragmentManager) {
        boolean wasChildScreenSwitched = false;
        // Pops one child per pass until one remains, and each pass commits its own transaction.
        // [A, B, C] takes two passes and returns true; [A] takes none and returns false.
        while (showPreviousChildFragmentIfHidden(childFragmentManager)) {
            wasChildScreenSwitched = true;
        }

        return wasChildScreenSwitched;
    }

    /*
     *
     * ALL FRAGMENTS
     *
     * */

    private Fragment getFragment(FragmentManager fragmentManager, String fragmentTag) {
        return fragmentManager.findFragmentByTag(fragmentTag);
    }

    public static String getFragmentTag(Class<?> cls) {
        // Classes with the same simple name in different packages get the same tag.
        return cls.getSimpleName();
    }

    public String getCurrentChildTag() {
        // Asks the state for its top tag only when it is not empty; otherwise returns an empty
        // string.
        if (mCurrentFragmentState != null && !mCurrentFragmentState.isEmpty())
            return mCurrentFragmentState.getCurrentChildTag();

        return "";
    }

    public void logState() {
        // Logs the current state followed by the previous one.
        DarioUtils.log("STATE: " + (mCurrentFragmentState == null ? "<null>" : mCurrentFragmentState.toString()) + " <- " + (mPreviousFragmentState == null ? "<null>" : mPreviousFragmentState.toString()));
    }
}
