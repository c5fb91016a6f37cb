/*
 * Base for the logbook tabs: it gives them no-op hooks that LogbookFragment calls (delayed init,
 * state update, transaction selection) and holds the invalidate scheduler and parent hide-state
 * listener that LogbookFragment sets. Configuration changes reach subclasses only through
 * onConfigChanged, since onConfigurationChanged is final.
 */
package com.cynevia.darioandroid.fragments.logbook;

import android.content.res.Configuration;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;

import java.util.Date;

public abstract class LogbookTabFragment extends BaseTabFragment {
	protected Runnable mInvalidateScheduler;
	protected boolean mShouldUpdateData;
	private LogbookFragment.TabFragmentStateListener mHideStateListener;

	protected void onConfigChanged(Configuration newConfig){};

    public void delayedInit() {};

    public void onUpdateState() {};

	public void selectTransaction(String transactionId, Date date) {};

	public void setInvalidateScheduler(Runnable invalidateScheduler) {
		this.mInvalidateScheduler = invalidateScheduler;
	}

	/**
	 * True only when both this fragment and its parent are visible; false until
	 * setHideStateListener has been called.
	 */
	protected boolean isShown() {
		return !isHidden() && mHideStateListener != null && !mHideStateListener.isHidden();
	}

	public void setHideStateListener(LogbookFragment.TabFragmentStateListener hideStateListener) {
		this.mHideStateListener = hideStateListener;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onConfigChanged(newConfig);
	}

}
