/*
 * Answers a system broadcast by telling Dario's resources that the region changed. If there is no
 * Dario instance or no resources yet, it does nothing, so broadcasts that arrive early are
 * dropped.
 */
package com.cynevia.darioandroid.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynevia.darioandroid.Dario;

public class LocalChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Dario dario = Dario.getInstance();
        if (dario == null)
            return;
        // DarioResources is used through the listener interface declared below.
        onRegionChangedBySystemListener darioResources = dario.getDarioResources();
        if (darioResources != null)
            darioResources.onRegionChanged();
    }

    public interface onRegionChangedBySystemListener {
        void onRegionChanged();
    }
}
