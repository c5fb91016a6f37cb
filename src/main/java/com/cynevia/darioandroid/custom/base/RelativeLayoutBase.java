/*
 * RelativeLayout base that routes clicks to any number of listeners. Every constructor runs init,
 * which creates a MultiClickListenerPropagator and registers it through the superclass as the
 * layout's one real click listener. setOnClickListener and addOnClickListener only add to the
 * propagator, and removeOnClickListener removes from it, so the registered propagator stays in
 * place.
 */
package com.cynevia.darioandroid.custom.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.custom.MultiClickListenerPropagator;

abstract class RelativeLayoutBase extends RelativeLayout implements MultiClickView {

    protected MultiClickListenerPropagator mMultiClickListenerPropagator;

    public RelativeLayoutBase(Context context) {
        super(context);
        init();
    }

    public RelativeLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelativeLayoutBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RelativeLayoutBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        mMultiClickListenerPropagator = new MultiClickListenerPropagator();
        // The super call bypasses the override below, which would otherwise add the propagator to
        // its own list.
        super.setOnClickListener(mMultiClickListenerPropagator);
    }
    /**
     * In the clients of this, this method should be called through addOnClickListener(android.view.View.OnClickListener)
     * @param l
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l){
        // Adds to the propagator rather than replacing the view's listener.
        mMultiClickListenerPropagator.addOnClickListener(l);
    }
    @Override
    public void addOnClickListener(View.OnClickListener l){
        mMultiClickListenerPropagator.addOnClickListener(l);
    }
    @Override
    public void removeOnClickListener(View.OnClickListener l){
        mMultiClickListenerPropagator.removeOnClickListener(l);
    }
}
