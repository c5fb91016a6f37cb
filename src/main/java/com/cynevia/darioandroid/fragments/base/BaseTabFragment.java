package com.cynevia.darioandroid.fragments.base;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.utils.DisplayUtils;
import com.cynevia.darioandroid.utils.FileUtils;
import com.cynevia.darioandroid.utils.MessageUtils;

import java.io.File;

/**
 * Base class for Tab fragments, that is fragments that are added in the tab activity.
 */
public abstract class BaseTabFragment extends BaseFragment<TabDarioActivity> {

    private boolean mIsPreventAnimation;

    @Override
    public void onResume() {
        super.onResume();
        closeMenu();
    }

    /**
     * @return flag that specify whether target fragment is currently selected (visible)
     */
    protected boolean isCurrentFragmentSelected() {
        boolean currentFragmentSelected = false;
        try {
            // True only if the tag of the main class equals the simple name of the fragment found
            // under the current tab tag; a missing fragment throws and gives false.
            currentFragmentSelected = ScreenSwitchController.getFragmentTag(getMainFragmentClass()).
                    equals(mContainerActivity.findFragmentByTag(TabDarioActivity.getCurrentFragmentTag())
                            .getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentFragmentSelected;
    }

    /**
     * Class used to check whether this fragment is currently selected. Override this method to point to the
     * main fragment class.
     *
     * @return default implementation - current class.
     */
    protected Class<?> getMainFragmentClass() {
        return this.getClass();
    }

    @Override
    protected void updateState() {
        // Tabs that are not selected skip localization and the state hook until shown.
        if (isCurrentFragmentSelected()) {
            // If current fragment is selected - call super to update it's state
            super.updateState();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // If animation prevention is requested - use the prevention animation once and reset the flag
        if (mIsPreventAnimation) {
            // The flag is consumed by one transition; later transitions use the normal animation.
            mIsPreventAnimation = false;
            return AnimationUtils.loadAnimation(getActivity(), R.anim.tab_prevention_animation);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    protected void handleOnHiddenChangeAppear() {
        super.handleOnHiddenChangeAppear();
        // Not resumed means onResume will close the menu itself.
        if (isResumed()) {
            closeMenu();
        }
    }

    /**
     * Options bar must be closed on TAB fragments when user navigates to new screen
     */
    protected void closeMenu() {
        View view = getView();
        if (view != null) {
            // Posted so the check runs after the view is laid out; with no view nothing happens.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (mContainerActivity.getBaseLayout() != null
                            && mContainerActivity.getBaseLayout().isOpen()) {
                        mContainerActivity.getBaseLayout().smoothSlideClosedAnyway();
                        // onPostCloseMenu is called only when the menu was actually open.
                        onPostCloseMenu();
                    }
                }
            });
        }
    }

    protected void onPostCloseMenu() {
    }

    public void setPreventAnimation(boolean mIsPreventAnimation) {
        this.mIsPreventAnimation = mIsPreventAnimation;
    }

    /**
     * Called when new arguments are passed to current TabFragment from the menu.
     *
     * @param args Arguments for new fragment
     */
    public void updateArgumentsFromMenu(Bundle args) {
    }

    public void updateStateOnArgumentsChange(Bundle args) {
    }

    public void performBackPressAction() {
        mContainerActivity.swapToMainScreen();
    }

    public final void performShare(final String actionBarTitle, final String shareMessage) {
        // Sharing runs only when both storage permissions are granted; otherwise nothing happens.
        mContainerActivity.performTaskOnPermissionsGranted((permissionsGranted)->{
            if(permissionsGranted){
                share(actionBarTitle,shareMessage);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    protected void share(String currentScreen, String shareMessage) {
        Bitmap bitmap = DisplayUtils.takeScreenShot(mContainerActivity.getWindow().
                getDecorView().findViewById(android.R.id.content));
        File photoFile = FileUtils.storeScreenShot(bitmap);
        // If the screenshot could not be stored, the share is skipped.
        if (photoFile != null) {
            MessageUtils.shareScreen(mContainerActivity, photoFile, currentScreen, shareMessage);
        }
    }

    public boolean isHideable() {
        // Tab fragments are not hideable unless a subclass overrides this.
        return false;
    }

}
