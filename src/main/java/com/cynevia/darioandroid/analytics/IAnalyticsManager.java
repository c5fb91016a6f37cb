/*
 * Contract for an analytics manager: started with a Context, stopped without one.
 */
package com.cynevia.darioandroid.analytics;

import android.content.Context;

public interface IAnalyticsManager {

    public void start(Context context);
    public void stop();

}
