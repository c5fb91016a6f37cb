/*
 * Handles the retry-push alarm broadcast. When the action matches and a non-empty REQUEST_CODE
 * extra is present, it schedules the next push request and then sends one immediately, logging the
 * outcome. Any other intent is ignored.
 */
package com.lorvivel.android.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sync.AuthenticateManager;
import com.lorvivel.sync.ResponseListener;

public class PushRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("action.alarm.retry_push_request".equals(intent.getAction())) {
            if (intent.hasExtra("REQUEST_CODE")) {
                String requestCode = intent.getStringExtra("REQUEST_CODE");
                // TextUtils.isEmpty rejects both null and "", so in either case nothing is
                // scheduled or sent.
                if (!TextUtils.isEmpty(requestCode)) {
                    AuthenticateManager instance = AuthenticateManager.getInstance();
                    // Scheduling comes before the send and does not depend on its result, so the
                    // next attempt is queued even if this send fails.
                    instance.schedulePushRequest(context.getApplicationContext());
                    // The callbacks only log; the result changes no state here.
                    instance.sendPushRequest(context, requestCode, new ResponseListener() {
                        @Override
                        public void onResultSuccess(BaseResponseData baseResponseData, Object originalBody) {
                            Logger.log(context, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "PushRequestReceiver", "sendPushRequest()", "Success");
                        }

                        @Override
                        public void onResultError(String error, Object originalBody) {
                            Logger.log(context, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "PushRequestReceiver", "sendPushRequest()", "Faield: " + error);
                        }
                    });
                }
            }
        }
    }
}
