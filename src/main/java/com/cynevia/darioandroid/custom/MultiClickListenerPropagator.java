/*
 * Sends one click on to several View.OnClickListener instances in the order they were added. Null
 * and duplicate listeners are not added. The copy-on-write list lets a listener add or remove
 * listeners during onClick without upsetting the loop in progress.
 */
package com.cynevia.darioandroid.custom;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiClickListenerPropagator implements View.OnClickListener {

    private List<View.OnClickListener> listeners;

    public MultiClickListenerPropagator() {
        listeners = new CopyOnWriteArrayList<View.OnClickListener>();
    }

    @Override
    public void onClick(View v) {
        for (View.OnClickListener listener : listeners) {
            listener.onClick(v);
        }
    }

    public void addOnClickListener(View.OnClickListener listener) {
        if(listener == null) return;
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnClickListener(View.OnClickListener listener) {
        listeners.remove(listener);
    }
}
