/*
 * A LinearLayout that reports every touch event to an optional listener before normal dispatch,
 * and can ignore press changes until it is next activated.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutWithAllTouchListener extends LinearLayout {
	private AllTouchListener mAllTouchListener;
	private boolean mIgnorePress;
	
	public interface AllTouchListener {
		void onTouch(MotionEvent ev);
	}

	public LinearLayoutWithAllTouchListener(Context context) {
		super(context);
	}

	public LinearLayoutWithAllTouchListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutWithAllTouchListener(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setAllTouchListener(AllTouchListener allTouchListener){
		mAllTouchListener = allTouchListener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener only observes: it cannot consume or reroute the event, and it also sees
		// events that children go on to handle.
		if(mAllTouchListener != null){
			mAllTouchListener.onTouch(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}

	public void setIgnorePress(boolean ignorePress) {
		mIgnorePress = ignorePress;
	}
	
	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		// Activation clears the flag first so that the following setPressed(false) reaches the
		// base class and removes any pressed look; deactivating leaves the flag as it was.
		if(activated){
			mIgnorePress = false;
			setPressed(false);
		}
	}
	
	@Override
	public void setPressed(boolean pressed) {
		if(mIgnorePress) {
			return;
		} 
		super.setPressed(pressed);
	}
	
}
