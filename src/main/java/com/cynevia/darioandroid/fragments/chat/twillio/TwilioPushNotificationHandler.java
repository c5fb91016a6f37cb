/*
 * Handles Firebase push messages that carry Twilio chat payloads. isTwilioPush decides whether a
 * message's data parses as a known Twilio payload type. process acts only while the user is logged
 * in and the app is in the background: it forwards the data to the chat login manager and then,
 * for new-message and added-to-channel payloads, posts a system notification that opens
 * WelcomeActivity with the channel sid attached. getNotification builds that notification,
 * registering a notification channel first on Android O and later.
 */
package com.cynevia.darioandroid.fragments.chat.twillio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.chat.ChatIntentParser;
import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatRoomFragment;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.twilio.chat.NotificationPayload;

public class TwilioPushNotificationHandler {
  private static final String CHANNEL_CHAT_ID = "Chat_id";
  private static final String CHANNEL_CHAT_NAME = "Chat_id";

  public static void process(RemoteMessage remoteMessage, Context context) {
    // Returns unless the user is logged in and the app is in the background; in the foreground
    // nothing is forwarded or shown from here.
    if (!Dario.getInstance().getAppComponent().getUserStateManager().isUserLoggedIn() || !Dario.getInstance().isAppInBackgroundState()) {
      DarioUtils.log("got push message when user was not logged in or app in background");
      return;
    }
    // this method handle only app background state and everything is fine
    if (remoteMessage.getData().size() > 0) {
      // The SDK gets the payload before the type check, so even UNKNOWN payloads reach
      // handleNotification when the user component and login manager exist.
      sendNotificationToTwilioSdk(remoteMessage);
      NotificationPayload notificationPayload = new NotificationPayload(remoteMessage.getData());
      // UNKNOWN means the data is not a recognized Twilio payload, so no notification is posted.
      if (notificationPayload.getType() == NotificationPayload.Type.UNKNOWN) {
        return;
      }

      Intent intent = null;
      PendingIntent pendingIntent = null;
      String title = "";
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      switch (notificationPayload.getType()) {
        case NEW_MESSAGE:
          // Tapping opens WelcomeActivity with FLAG_ACTIVITY_CLEAR_TOP and the channel sid set
          // through ChatIntentParser; the text is the payload body under a fixed title.
          intent = new Intent(context, WelcomeActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent = ChatIntentParser.setIntentForChannel(intent, notificationPayload.getChannelSid());
          title = "DARIO";
          pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
          // The notify id is always 0, so each new chat notification replaces the previous one
          // instead of stacking.
          notificationManager.notify(0, getNotification(notificationManager, context, notificationPayload.getBody(), title, pendingIntent));
          break;

        case ADDED_TO_CHANNEL:
          // Builds exactly the same intent and notification as the new-message case.
          intent = new Intent(context, WelcomeActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent = ChatIntentParser.setIntentForChannel(intent, notificationPayload.getChannelSid());
          title = "DARIO";
          pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
          notificationManager.notify(0, getNotification(notificationManager, context, notificationPayload.getBody(), title, pendingIntent));
          break;

        default:
          // Any other known payload type is only logged, with no notification.
          DarioUtils.logE("channel of type : " + notificationPayload.getType() + " cant be handle");
      }
    }
  }

  private static boolean areWeAlreadyInRoom(TabDarioActivity activity) {
    try {
      ScreenSwitchController screenSwitchController = activity.getScreenSwitchController();
      String chatRoomFragmentTag = ScreenSwitchController.getFragmentTag(ChatRoomFragment.class);
      if (screenSwitchController.getCurrentChildTag().equals(chatRoomFragmentTag)) {
        return true;
      }
    } catch (NullPointerException e) {
      // failed to see that we are in chat fragment
      DarioUtils.logException("", e);
    }
    return false;
  }

  /**
   * Forwards only when the user is logged in, a user component exists and the chat login manager
   * is non-null; otherwise the payload is dropped without a log. A second NotificationPayload is
   * parsed from the same data.
   */
  private static void sendNotificationToTwilioSdk(RemoteMessage remoteMessage) {
    UserStateHolder userStateHolder = Dario.getInstance().getAppComponent().getUserStateManager();
    if (!userStateHolder.isUserLoggedIn()) {
      return;
    }
    if (userStateHolder.getUserComponent() != null) {
      IChatLoginManager iChatLoginManager = Dario.getInstance().getAppComponent().getChatClientManager();
      if (iChatLoginManager != null) {
        iChatLoginManager.handleNotification(new NotificationPayload(remoteMessage.getData()));
      }
    }
  }

  /**
   * Messages without data are never treated as Twilio pushes, and any exception thrown while
   * parsing the payload counts as a non-Twilio push instead of propagating.
   */
  public static boolean isTwilioPush(RemoteMessage remoteMessage) {
    if (remoteMessage.getData().size() > 0) {
      try {
        return !(new NotificationPayload(remoteMessage.getData()).getType() == NotificationPayload.Type.UNKNOWN);
      } catch (Exception e) {
        DarioUtils.log("not a twilio push notification");
        return false;
      }
    }
    return false;

  }

  private static Notification getNotification(NotificationManager notificationManager, Context context, String body, String title, PendingIntent intent) {
    // Create a notification
    Notification notificationToShow;
    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // From API 26 the sound belongs to the channel, not the notification; that branch uses the
    // idle logo tinted orange, while older versions use the pressed logo and set the sound
    // directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_CHAT_ID, CHANNEL_CHAT_NAME, NotificationManager.IMPORTANCE_DEFAULT);
      channel.setSound(alarmSound, null);
      // Android leaves an existing channel's settings unchanged when a channel with the same id is
      // created again, so calling this for every notification keeps the first settings.
      notificationManager.createNotificationChannel(channel);
      notificationToShow = new Notification.Builder(context, CHANNEL_CHAT_ID)
              .setContentTitle(title)
              .setContentText(body)
              .setSmallIcon(R.drawable.dario_logo_idle)
              .setColor(context.getResources().getColor(R.color.orange_dario))
              .setAutoCancel(true)
              .setContentIntent(intent)
              .build();
    } else {
      notificationToShow = new NotificationCompat.Builder(context)
              .setSmallIcon(R.drawable.dario_logo_press)
              .setContentTitle(title)
              .setContentText(body)
              .setAutoCancel(true)
              .setSound(alarmSound)
              .setContentIntent(intent)
              .build();
    }
    // OR'ed in after build so that a re-post under id 0 while the previous notification is still
    // showing does not replay the sound.
    notificationToShow.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    return notificationToShow;
  }
}
