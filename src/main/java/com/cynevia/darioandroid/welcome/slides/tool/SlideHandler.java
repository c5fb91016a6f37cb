/*
 * Schedules a single delayed call to a Slidable on the Handler of the thread that built it. Each
 * start queues one slide after the delay, so the caller must call start again to keep sliding.
 * stop cancels the latest pending slide, and clear also drops the Slidable.
 */
package com.cynevia.darioandroid.welcome.slides.tool;

import android.os.Handler;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;

public class SlideHandler {

    private Slidable mSlidable;
    private SlideRunnable mSlideRunnable;
    /**
     * Read from an integer resource when the handler is created; setSlideSwitchDelayTime affects
     * only later start calls.
     */
    private int mSlideSwitchDelayTime = Dario.getInstance().getResources().getInteger(R.integer.welcome_screen_slide_switch_delay);
    private boolean mIsOppositeDirection;
    private Handler mHandler = new Handler();

    public void setSlidable(Slidable slidable) {
        mSlidable = slidable;
    }

    public void start(boolean isOppositeDirection) {
        mSlideRunnable = new SlideRunnable();
        mHandler.postDelayed(mSlideRunnable, mSlideSwitchDelayTime);
        // The runnable reads this field when it fires, not when it is posted, so setting it after
        // posting does not change which direction it uses.
        mIsOppositeDirection = isOppositeDirection;
    }

    public void stop() {
        mHandler.removeCallbacks(mSlideRunnable);
    }

    public void clear() {
        stop();
        mSlidable = null;
    }

    public void setSlideSwitchDelayTime(int slideSwitchDelayTime) {
        mSlideSwitchDelayTime = slideSwitchDelayTime;
    }

    private class SlideRunnable implements Runnable {
        @Override
        public void run() {
            mSlidable.slide(mIsOppositeDirection);
        }
    }

}
