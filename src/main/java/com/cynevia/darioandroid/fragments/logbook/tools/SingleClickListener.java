/*
 * Passes a click to onClicked only if more than 2000 ms have passed since the previous click. The
 * time is stored on every click, including dropped ones, so taps repeated within 2 s of each other
 * keep being dropped; the first click always passes, since the stored time starts at 0.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {

    private static final long THRESHOLD_MILLIS = 2000L;

    private long lastClickMillis;


    public SingleClickListener() {

        lastClickMillis = 0L;

    }


    @Override

    public void onClick(View view) {

        long currentTimeMillis = System.currentTimeMillis();

        if ((currentTimeMillis - lastClickMillis) > THRESHOLD_MILLIS) {

            onClicked(view);

        }

        lastClickMillis = currentTimeMillis;

    }


    public abstract void onClicked(View view);

}
