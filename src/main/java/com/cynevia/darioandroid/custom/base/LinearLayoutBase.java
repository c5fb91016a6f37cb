/*
 * LinearLayout base that routes clicks to any number of listeners. Every constructor runs init,
 * which creates a MultiClickListenerPropagator and registers it through the superclass as the
 * layout's one real click listener. The setOnClickListener override, like addOnClickListener, only
 * adds to that propagator, and removeOnClickListener removes from it, so the registered propagator
 * stays in place. The class is package-private and abstract and is used through
 * LinearLayoutToolTip.
 */
package com.cynevia.darioandroid.custom.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.custom.MultiClickListenerPropagator;

abstract class LinearLayoutBase extends LinearLayout implements MultiClickView {

    protected MultiClickListenerPropagator mMultiClickListenerPropagator;

    public LinearLayoutBase(@NonNull Context context) {
        super(context);
        init();
    }

    public LinearLayoutBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearLayoutBase(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The four-argument superclass constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinearLayoutBase(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                          @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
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

    void init() {
        mMultiClickListenerPropagator = new MultiClickListenerPropagator();
        // The super call bypasses the override above, which would otherwise add the propagator to
        // its own list.
        super.setOnClickListener(mMultiClickListenerPropagator);
    }
}
