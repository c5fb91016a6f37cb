/*
 * Connects the chat room fragment to its layout: it looks up the message text field and the send
 * button, and gives the button a debounced click listener that calls sendClicked on the fragment.
 * unbind undoes this in the reverse direction, then hands off to the base binding.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.chat.base.ChatBaseFragment_ViewBinding;

public class ChatRoomFragment_ViewBinding extends ChatBaseFragment_ViewBinding {
  private ChatRoomFragment target;

  /**
   * Keeps the send button so that unbind can detach its click listener.
   */
  private View view2131361986;

  @UiThread
  public ChatRoomFragment_ViewBinding(final ChatRoomFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mChatRoomMsgText = Utils.findRequiredViewAsType(source, R.id.chat_room_msg_text, "field 'mChatRoomMsgText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.chat_room_send_button, "method 'sendClicked'");
    view2131361986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChatRoomFragment target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatRoomMsgText = null;

    view2131361986.setOnClickListener(null);
    view2131361986 = null;

    // The base class releases its own bindings after this class has cleared its fields.
    super.unbind();
  }
}
