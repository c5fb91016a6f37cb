/*
 * Tab fragment that acts as a container. Its view is an empty transit layout, and its content is a
 * child fragment of the class from getInitialFragmentClass, placed through the activity's
 * ScreenSwitchController using the child fragment manager. Argument changes, back presses and
 * activity results are routed to those children.
 */
package com.cynevia.darioandroid.fragments.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;

import java.util.List;

public abstract class BaseTabTransitFragment extends BaseTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without the container. The main child is set up before the view
        // is returned, using mFm, which already holds the child fragment manager from onAttach.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.transit_fragment_layout, null);
        setInitialFragment(initArguments());

        return layout;
    }

    @Override
    public void updateStateOnArgumentsChange(Bundle args) {
        // Switches back to the main child before looking it up by its class tag; if no such child
        // is found, the new arguments are dropped.
        mContainerActivity.getScreenSwitchController().switchToMainChildFragment(mFm);
        Fragment mainChildFragment = mFm.findFragmentByTag(ScreenSwitchController.
                getFragmentTag(getInitialFragmentClass()));
        if(mainChildFragment != null){
            ((BaseTabFragment) mainChildFragment).updateStateOnArgumentsChange(args);
        }
    }

    protected Bundle initArguments() {
        return null;
    }

    protected abstract Class<? extends BaseTabFragment> getInitialFragmentClass();

    private void setInitialFragment(Bundle initialFragmentArguments) {
        getScreenSwitchController().initMainChildFragment(getInitialFragmentClass(), initialFragmentArguments, mFm);
    }

    protected ScreenSwitchController getScreenSwitchController() {
        return mContainerActivity.getScreenSwitchController();
    }

    @Override
    protected final FragmentManager initializeFragmentManager() {
        // TabTransit fragment nested fragments use the child fragment manager
        return getChildFragmentManager();
    }

    @Override
    public void performBackPressAction() {
        // Back first goes to a hidden previous child fragment, if the controller reports that one
        // was shown.
        if (!getScreenSwitchController().showPreviousChildFragmentIfHidden(mFm)) {
            // no previous child fragment shown - fall back to showing the main screen
            super.performBackPressAction();
        }
    }

    /**
     * Passes onActivityResult to all visible Child Fragments manually.
     *
     * @param requestCode request code defined by some other fragment (defined in startActivityForResult)
     * @param resultCode  resultCode of the action
     * @param data        data provided by some action activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null list means there are no children; null slots and hidden children are skipped.
        List<Fragment> fragments = mFm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isHidden()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }



}
