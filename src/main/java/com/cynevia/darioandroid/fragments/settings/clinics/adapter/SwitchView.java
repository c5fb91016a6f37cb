/*
 * Switch that can change its checked state without notifying its listener. It keeps its own copy
 * of the listener it was given and detaches it around the change.
 */
package com.cynevia.darioandroid.fragments.settings.clinics.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchView extends SwitchCompat {

    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        onCheckedChangeListener = listener;
    }

    public void setCheckedStateSilently(boolean checked) {
        // Calls super so the stored copy is kept. setChecked then runs with no listener, and the
        // stored one is attached again afterwards.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
