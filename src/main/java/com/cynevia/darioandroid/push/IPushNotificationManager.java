/*
 * Contract for configuring push messaging and naming the subscriber, while also receiving activity
 * lifecycle callbacks.
 */
package com.cynevia.darioandroid.push;

import android.app.Application;

public interface IPushNotificationManager extends Application.ActivityLifecycleCallbacks {

    void configure(OnPushConfigurationResultListener onPushConfigurationResultListener);

    void setSubscriber(String subscriberEmail);
}
