/*
 * Looks up the five views of a message row (author name, time, body, outer container, inner
 * container) and assigns them to a MessageAdapter.MessageHolder. unbind sets them back to null.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;

public class MessageAdapter$MessageHolder_ViewBinding implements Unbinder {
  private MessageAdapter.MessageHolder target;

  @UiThread
  public MessageAdapter$MessageHolder_ViewBinding(MessageAdapter.MessageHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id fails here, with the field name in the message, rather
    // than later.
    target.mChatMemberText = Utils.findRequiredViewAsType(source, R.id.chat_room_member_name_txt, "field 'mChatMemberText'", TextView.class);
    target.mChatMsgDate = Utils.findRequiredViewAsType(source, R.id.chat_room_message_date, "field 'mChatMsgDate'", TextView.class);
    target.mChatMsgBody = Utils.findRequiredViewAsType(source, R.id.chat_room_message_body, "field 'mChatMsgBody'", TextView.class);
    target.mChatMainContainer = Utils.findRequiredViewAsType(source, R.id.chat_room_main_container, "field 'mChatMainContainer'", ConstraintLayout.class);
    target.mChatContainer = Utils.findRequiredViewAsType(source, R.id.chat_room_container, "field 'mChatContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAdapter.MessageHolder target = this.target;
    // A second unbind throws, because the target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the holder drop its references to the row's views.
    target.mChatMemberText = null;
    target.mChatMsgDate = null;
    target.mChatMsgBody = null;
    target.mChatMainContainer = null;
    target.mChatContainer = null;
  }
}
