/*
 * An AppCompatSpinner that reports open, close and touch events to one listener. performClick
 * marks the spinner as opened and reports it. When the window later regains focus, the drop-down
 * is taken to have closed, and onSpinnerClosed fires once for that opening.
 */
package com.cynevia.darioandroid.custom.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OpenEventDetectableSpinner extends AppCompatSpinner {

    private OnSpinnerEventsListener listener;
    private boolean isOpenInitiated;

    public OpenEventDetectableSpinner(Context context) {
        super(context);
    }

    public OpenEventDetectableSpinner(Context context, int mode) {
        super(context, mode);
    }

    public OpenEventDetectableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSpinnerEventsListener {

        void onSpinnerOpened(OpenEventDetectableSpinner spinner);

        void onSpinnerClosed(OpenEventDetectableSpinner spinner);

        void onSpinnerTouched(OpenEventDetectableSpinner spinner);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is reported, then normal touch handling continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onSpinnerTouched(this);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        isOpenInitiated = true;
        if (listener != null) {
            listener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    /**
     * Regaining focus after performClick counts as the drop-down closing; performCloseEvent clears
     * the flag so later focus changes report nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (isOpenInitiated() && hasWindowFocus) {
            performCloseEvent();
        }
    }

    private void performCloseEvent() {
        isOpenInitiated = false;
        if (listener != null) {
            listener.onSpinnerClosed(this);
        }
    }

    private boolean isOpenInitiated() {
        return isOpenInitiated;
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        this.listener = onSpinnerEventsListener;
    }

}
