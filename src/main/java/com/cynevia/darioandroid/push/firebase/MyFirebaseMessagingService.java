/*
 * Receives Firebase Cloud Messaging callbacks and routes each one. An incoming message is first
 * offered to the SDK push check, and only messages it does not claim reach the app's push manager.
 * A refreshed token is handed to the chat client manager while a user is logged in. Send failures
 * are only logged.
 */
package com.cynevia.darioandroid.push.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.push.PushNotificationManager;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A push the context SDK claims stays with it; every other message is passed on with the
        // application context, not the service itself.
        if (!LorvivelPushCommandFactory.getInstance().isLorvivelPush(getApplicationContext(), remoteMessage.getData(), null)) {
            PushNotificationManager.processNewPush(remoteMessage, getApplicationContext());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Any exception from the component lookups or the token update goes to the logging helper
        // instead of escaping the callback.
        try {
            // While logged out, the new token is dropped: nothing in this method stores it for a
            // later login.
            if (Dario.getInstance().getAppComponent().getUserStateManager().isUserLoggedIn()) {
                Dario.getInstance().getAppComponent().getChatClientManager().setFCMToken(token);
            }
        } catch (Exception e) {
            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "crash on refresh token");
        }
    }

    @Override
    public void onSendError(String messageId, Exception e) {
        super.onSendError(messageId, e);
        DarioUtils.logException("on new token error " + messageId, e);
    }
}
