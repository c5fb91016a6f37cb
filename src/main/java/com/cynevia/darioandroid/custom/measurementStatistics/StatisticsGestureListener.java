/*
 * Gesture base that claims every down event and turns horizontal flings longer than a
 * subclass-given distance into onFling(direction). Taps are left to subclasses.
 */
package com.cynevia.darioandroid.custom.measurementStatistics;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class StatisticsGestureListener extends GestureDetector.SimpleOnGestureListener {

  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }

  @Override
  public abstract boolean onSingleTapUp(MotionEvent e);

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    float distance=Math.abs(e1.getX() - e2.getX());
    // True when the finger moved left, for example from 300 to 100. A long fling returns false and
    // a shorter one returns true.
    boolean isFromRightToLeft = (e1.getX() - e2.getX()) > 0;
    if(distance>getMinimalFlingDistance()){
      onFling(isFromRightToLeft);
      return false;
    }
    return true;
  }

  public abstract float getMinimalFlingDistance();

  public abstract void onFling(boolean isFromRightToLeft);
}
