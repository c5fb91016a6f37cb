/*
 * Extends SwitchTextButton to flip its boolean state on each click once a listener is set. Each
 * flip updates the text and reports the new state to a single SwitchListener, and applyState flips
 * only when the requested state differs from the current one.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SwitchModeButton extends SwitchTextButton {

    private SwitchListener mSwitchListener;

    public SwitchModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The click handler is installed only here, so clicks toggle the state only after a listener
     * has been set.
     */
    public void setOnSwitchListener(SwitchListener switchListener) {
        mSwitchListener = switchListener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState();
            }
        });
    }

    private void changeState() {
        mState = !mState;
        setStateText(mState);
        mSwitchListener.onStateSwitch(mState);
    }

    /**
     * Reuses changeState, so a programmatic switch also notifies the listener.
     */
    public void applyState(boolean state) {
        if (mState != state) {
            changeState();
        }
    }

    public interface SwitchListener {
        void onStateSwitch(boolean state);
    }
}
