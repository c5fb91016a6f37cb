package com.cynevia.darioandroid.fragments.chat.twillio.accessToken;

import com.cynevia.darioandroid.fragments.chat.ChannelsUnconsumedMessagesHolder;
import com.cynevia.darioandroid.fragments.chat.LOGIN_STATE;
import com.cynevia.darioandroid.fragments.chat.twillio.TwilioApiGateway;
import com.twilio.chat.NotificationPayload;

import rx.Observable;

/**
 * The chat login: it follows the user's session, and hands out the chat gateway.
 */
public interface IChatLoginManager {

    void startListeningToUserLoginLogout();

    LOGIN_STATE getLoginState();

    TwilioApiGateway getApiGateway();

    ChannelsUnconsumedMessagesHolder getmChannelsUnconsumedMessagesHolder();

    Observable<Boolean> registerToConnectivityChages();

    String getMyIdentity();

    boolean isChatConnected();

    void setFCMToken(String fcmToken);

    void handleNotification(NotificationPayload payload);
}
