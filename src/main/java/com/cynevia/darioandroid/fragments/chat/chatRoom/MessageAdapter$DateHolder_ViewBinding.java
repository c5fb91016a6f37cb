/*
 * Attaches the date row's text view to a MessageAdapter.DateHolder and detaches it again in
 * unbind.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;

public class MessageAdapter$DateHolder_ViewBinding implements Unbinder {
  private MessageAdapter.DateHolder target;

  @UiThread
  public MessageAdapter$DateHolder_ViewBinding(MessageAdapter.DateHolder target, View source) {
    this.target = target;

    target.mChatDateText = Utils.findRequiredViewAsType(source, R.id.chat_room_date_txt, "field 'mChatDateText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAdapter.DateHolder target = this.target;
    // A second unbind throws, because the target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatDateText = null;
  }
}
