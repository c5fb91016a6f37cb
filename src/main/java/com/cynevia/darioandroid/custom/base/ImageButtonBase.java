/*
 * Image button that can fan a click out to several listeners. Each constructor ends in init, which
 * makes a MultiClickListenerPropagator and registers it through the superclass as the button's
 * only real click listener. setOnClickListener and addOnClickListener then add to that propagator,
 * and removeOnClickListener takes from it.
 */
package com.cynevia.darioandroid.custom.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.custom.MultiClickListenerPropagator;

public abstract class ImageButtonBase extends AppCompatImageButton implements MultiClickView {


    protected MultiClickListenerPropagator mMultiClickListenerPropagator;

    public ImageButtonBase(Context context) {
        super(context);
        init();
    }

    public ImageButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageButtonBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * In the clients of this, this method should be called through addOnClickListener(android.view.View.OnClickListener)
     * @param l
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l){
        // Adds to the propagator rather than replacing the registered listener.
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
        // Calls the superclass directly, since the override would add the propagator to its own
        // list.
        super.setOnClickListener(mMultiClickListenerPropagator);
    }


}
