package com.cynevia.darioandroid.custom.HorizontalWheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * Other components which want to be notified about scrolling wheel should implement this interface and register itself using method
 * AbstractWheel.addScrollingListener() method.
 */
public interface OnWheelScrollListener
{
 /**
  * Callback method to be invoked when scrolling started.
  *
  * @param wheel the wheel view whose state has changed.
  */
 void onScrollingStarted ( AbstractWheel wheel );
 
 /**
  * Callback method to be invoked when scrolling ended.
  *
  * @param wheel the wheel view whose state has changed.
  */
 void onScrollingFinished ( AbstractWheel wheel );
}
