/*
 * Adapts an IToolTipView to the contract's View, turning its layout passes into a "became visible"
 * event and its clicks into a click event. Each kind holds one listener at a time in a volatile
 * field. Setting a listener replaces the old one and hooks the wrapper onto the view; removing it
 * clears the field and unhooks the wrapper.
 */
package com.cynevia.darioandroid.usage_reminders.tooltips;

import android.view.View;
import android.view.ViewTreeObserver;

import com.cynevia.darioandroid.custom.base.IToolTipView;
import com.cynevia.darioandroid.usage_reminders.UsageReminderMvpContract;

class ViewWrapper implements UsageReminderMvpContract.View,
        ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener {

    private final IToolTipView mToolTipViewEventHandler;
    private volatile UsageReminderMvpContract.OnEventHappened onShowListener;
    private volatile UsageReminderMvpContract.OnEventHappened mOnClickListener;
    /**
     * The last visibility seen by onGlobalLayout, compared against on each layout pass.
     */
    private int currVisibility;

    public ViewWrapper(IToolTipView viewEventHandler) {
        mToolTipViewEventHandler = viewEventHandler;
    }

    @Override
    public int getVisibility() {
        return mToolTipViewEventHandler.getVisibility();
    }

    @Override
    public void unregisterFromAll() {
        // Detaches the click and layout hooks from the view; the stored listener fields keep their
        // values.
        mToolTipViewEventHandler.removeOnClickListener(this);
        mToolTipViewEventHandler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void addOnViewShownListener(UsageReminderMvpContract.OnEventHappened onShowEvent) {
        onShowListener = onShowEvent;
        currVisibility = View.GONE;
        // Attaches this wrapper as a global layout listener; every later layout pass then runs
        // onGlobalLayout.
        mToolTipViewEventHandler.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void removeOnViewShownListener() {
        onShowListener = null;
        mToolTipViewEventHandler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void removeOnClickListener() {
        mOnClickListener = null;
        mToolTipViewEventHandler.removeOnClickListener(this);
    }

    @Override
    public void setOnClickListener(UsageReminderMvpContract.OnEventHappened onClickEvent) {
        mOnClickListener = onClickEvent;
        // Registers this wrapper with the view, and onClick forwards each click to the stored
        // listener.
        mToolTipViewEventHandler.addOnClickListener(this);
    }

    public View getView() {
        return mToolTipViewEventHandler.getView();
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes fire often, so only a change in visibility counts, and only a change to
        // VISIBLE notifies. Adding the shown listener resets currVisibility to View.GONE, so
        // a view that is already visible at its first layout after that is reported.
        if (mToolTipViewEventHandler.getVisibility() == currVisibility) return;
        currVisibility = mToolTipViewEventHandler.getVisibility();
        if (mToolTipViewEventHandler.getVisibility() == View.VISIBLE && onShowListener != null) {
            onShowListener.onEvent();
        }
    }

    @Override
    public void onClick(View view) {
        // A click that arrives after the listener was removed is ignored.
        if (mOnClickListener == null) return;
        mOnClickListener.onEvent();
    }

}
