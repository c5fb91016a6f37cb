/*
 * Watches screen on and off broadcasts. When the screen turns on and ContextWakeup judges the time
 * to fall in its suspicious sleep window, it reports a wakeup tagged first_screen_on_of_the_day.
 * Every broadcast, of either kind, then goes to the base receiver.
 */
package com.lorvivel.core.data.collectors.receivers;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.sync.ContextWakeup;

/**
 * Class for receiving Screen Broadcast
 */

public class ScreenBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        // The constant is the receiver of equals, so a null action just fails the check instead of
        // throwing.
        if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
            ContextWakeup contextWakeup = ContextWakeup.getInstance();
            if(contextWakeup.isInSuspiciousSleepTime(context)) {
                contextWakeup.onWakeUpDetected(context, ContextWakeup.createWakeup(context, "first_screen_on_of_the_day"));
            }
        }
        super.handleBroadcast(context, intent);
    }

    @Override
    protected final String[] getActions() {
        return new String[]{"android.intent.action.SCREEN_OFF", "android.intent.action.SCREEN_ON"};
    }
}
