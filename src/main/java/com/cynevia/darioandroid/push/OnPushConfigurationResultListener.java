/*
 * Callback reporting whether push configuration failed or succeeded.
 */
package com.cynevia.darioandroid.push;

public interface OnPushConfigurationResultListener {

    void onConfigurationFailed();

    void onConfigurationSucceded();
}
