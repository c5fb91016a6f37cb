/*
 * Maps Twilio chat SDK objects into the app's own entities: channel descriptors and full channels
 * become ChatGroup values built through ChatGroupBuilder, and SDK messages become ChatMessage
 * values. Both channel paths first set the name, unique name and sid on the builder, then share
 * one helper that copies the optional group type and image URL from the channel's JSON attributes.
 * Message mapping has a basic form and an overload that also sets a display name, falling back to
 * the author identity.
 */
package com.cynevia.darioandroid.fragments.chat.twillio;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroupBuilder;
import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatMessage;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;
import com.twilio.chat.Message;

import org.json.JSONException;
import org.json.JSONObject;

class TwilioObjectsToEntityMapper {
  /**
   * Keys looked up in the channel attribute JSON; when a key is absent the matching builder setter
   * is simply not called.
   */
  private static final String GROUP_IMAGE_URL_JSON_KEY = "group_icon_link";
  private static final String GROUP_TYPE_JSON_KEY = "group_type";

  /**
   * A descriptor also supplies the unconsumed message count, which the Channel path does not set;
   * its attributes are read with no JSONException handling here.
   */
  static ChatGroup convertPaginatorToChatGroup(ChannelDescriptor channelDescriptor) {
    ChatGroupBuilder chatGroupBuilder = new ChatGroupBuilder().setGroupName(channelDescriptor.getFriendlyName())
            .setChannelUniqueName(channelDescriptor.getUniqueName())
            .setUnconsumedMessagesCount(channelDescriptor.getUnconsumedMessagesCount())
            .setChannelSid(channelDescriptor.getSid());
    JSONObject json = channelDescriptor.getAttributes();

    setAttributeToGroupIfExist(chatGroupBuilder, json);

    return chatGroupBuilder.createChatGroup();
  }

  static ChatGroup convertChannelToChatGroup(Channel channel) {
    ChatGroupBuilder chatGroupBuilder = new ChatGroupBuilder().
            setGroupName(channel.getFriendlyName()).
            setChannelUniqueName(channel.getUniqueName()).
            setChannelSid(channel.getSid());
    // Channel.getAttributes can throw JSONException; catching it still yields a group with name,
    // unique name and sid, just without type or image URL.
    try {
      JSONObject json = channel.getAttributes();
      setAttributeToGroupIfExist(chatGroupBuilder, json);
    } catch (JSONException e) {
      DarioUtils.logException("convertChannelToChatGroup exception ",e);
    }
    return chatGroupBuilder.createChatGroup();
  }

  /**
   * Null attributes are skipped. Each key is read in its own try, so a failure on the type still
   * lets the image URL be read, and the reverse; the full attribute JSON goes into the report
   * message.
   */
  private static void setAttributeToGroupIfExist(ChatGroupBuilder chatGroupBuilder, JSONObject json) {
    if (json != null) {
      if (json.has(GROUP_TYPE_JSON_KEY)) {
        try {
          chatGroupBuilder.setGroupType(json.getString(GROUP_TYPE_JSON_KEY));
        } catch (JSONException e) {
          HockeyLogUtils.
                  crachApplicationInDebugAndlogExceptionToHockeyInProduction(e,
                          "exception when parsing chat group type " + json.toString());
        }
      }

      if (json.has(GROUP_IMAGE_URL_JSON_KEY)) {
        try {
          chatGroupBuilder.setGroupImageUrl(json.getString(GROUP_IMAGE_URL_JSON_KEY));
        } catch (JSONException e) {
          HockeyLogUtils.
                  crachApplicationInDebugAndlogExceptionToHockeyInProduction(e,
                          "exception when parsing chat group image url " + json.toString());
        }
      }
    }
  }

  static ChatMessage convertMessageToChatMessage(Message message) {
    // getAuthor() is passed for both author arguments of the ChatMessage constructor.
    return new ChatMessage(message.getMessageBody(), message.getTimeStampAsDate(),
            message.getAuthor(), message.getAuthor(), message.getMessageIndex());
  }

  @NonNull
  static ChatMessage convertMessageToChatMessage(Message message, String friendlyName) {
    ChatMessage chatMessage = convertMessageToChatMessage(message);
    // TextUtils.isEmpty covers null and "", so a missing name gives the author identity, while
    // "Support" stays "Support".
    chatMessage.setmAuthorFriendlyName(TextUtils.isEmpty(friendlyName) ? message.getAuthor() : friendlyName);
    return chatMessage;
  }
}
