package com.lorvivel.core.data.collectors.receivers;

/**
 * Class for receiving headset plug broadcasts
 */

public class AudioHeadsetBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    protected final String[] getActions() {
        return new String[]{"android.intent.action.HEADSET_PLUG"};
    }
}
