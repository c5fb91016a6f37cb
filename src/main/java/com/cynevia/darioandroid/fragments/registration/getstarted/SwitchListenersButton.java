/*
 * Extends SwitchTextButton to hold two click listeners and install the one that matches its
 * boolean state. The text and the listener change together, and only when the state actually
 * changes.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchListenersButton extends SwitchTextButton {

    private OnClickListener mListenerOn;
    private OnClickListener mListenerOff;

    public SwitchListenersButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyClickListener() {
        setOnClickListener(mState ? mListenerOn : mListenerOff);
    }

    public void setClickListeners(OnClickListener listenerOn, OnClickListener listenerOff) {
        mListenerOn = listenerOn;
        mListenerOff = listenerOff;
        applyClickListener();
    }

    /**
     * Setting the current state again does nothing, so the text and listener are not re-applied.
     */
    public void setState(boolean state) {
        if (mState != state) {
            mState = state;
            setStateText(mState);
            applyClickListener();
        }
    }
}
