package com.cynevia.darioandroid.fragments.base;

import android.view.View;

import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;

/**
 * Base fragment with delayed initialization of the components in order to perform initialization only when options bar closed
 */
public abstract class BaseFragmentWithDelayedInit extends BaseTabFragment {
    @Override
    public void onResume() {
        super.onResume();
        initializePanelSlideListener();
    }

    protected void initializePanelSlideListener() {
        // if hidden - skip initialization: listener will be initialized on show due onHiddenChanged
        if (!isCurrentFragmentSelected()) {
            return;
        }

        mContainerActivity.setOnPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
            }

            @Override
            public void onPanelClosed(View panel) {
                // The listener removes itself on the first close, so delayedInit runs once per
                // registration.
                mContainerActivity.setOnPanelSlideListener(null);
                delayedInit();
            }
        });
    }

    protected abstract void delayedInit();

    protected void uninitializePanelSlideListener() {
        mContainerActivity.setOnPanelSlideListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removed with the view so a later panel close does not call into a fragment without a
        // view.
        uninitializePanelSlideListener();
    }

    @Override
    protected void handleOnHiddenChangeAppear() {
        super.handleOnHiddenChangeAppear();
        // Re-registers on show, because onResume skipped registration while the fragment was not
        // selected.
        initializePanelSlideListener();
    }
}
