/*
 * Text view that lets several click listeners share one view. Each constructor calls init, which
 * installs a MultiClickListenerPropagator as the view's single real click listener. From then on,
 * setOnClickListener and addOnClickListener hand listeners to that propagator and
 * removeOnClickListener takes them out, so a later setOnClickListener cannot displace it.
 */
package com.cynevia.darioandroid.custom.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.MultiClickListenerPropagator;

public class FontTextViewBase extends FontTextView implements MultiClickView {

    protected MultiClickListenerPropagator mMultiClickListenerPropagator;

    public FontTextViewBase(Context context) {
        super(context);
        init();
    }

    public FontTextViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontTextViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Goes through super.setOnClickListener because the override below would only add the
     * propagator to itself.
     */
    void init() {
        // create the multi click propagator
        mMultiClickListenerPropagator = new MultiClickListenerPropagator();
        // hijack the view's click listener and pass it to the propagator
        super.setOnClickListener(mMultiClickListenerPropagator);
    }

    /**
     * In the clients of this, this method should be called through addOnClickListener(android.view.View.OnClickListener)
     * @param l
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l){
        // Adds to the propagator instead of replacing the view's listener.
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
