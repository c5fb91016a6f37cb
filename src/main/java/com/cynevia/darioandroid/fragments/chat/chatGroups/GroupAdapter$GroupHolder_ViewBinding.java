/*
 * Binds the six views of a group list row into a GroupHolder's fields and later clears them. The
 * constructor finds each view in the row by resource id and casts it to the field's type, so the
 * row layout must contain all six ids. unbind nulls the same fields and may run only once per
 * binding.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.header.CounterTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupAdapter$GroupHolder_ViewBinding implements Unbinder {
  private GroupAdapter.GroupHolder target;

  @UiThread
  public GroupAdapter$GroupHolder_ViewBinding(GroupAdapter.GroupHolder target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is missing or the view has another
    // type; the quoted field name only labels that error.
    target.mGroupChatTitle = Utils.findRequiredViewAsType(source, R.id.chat_group_title, "field 'mGroupChatTitle'", TextView.class);
    target.mGroupChatLastMessageDate = Utils.findRequiredViewAsType(source, R.id.chat_group_last_msg_time, "field 'mGroupChatLastMessageDate'", TextView.class);
    target.mGroupLastMessageText = Utils.findRequiredViewAsType(source, R.id.chat_group_last_msg_txt, "field 'mGroupLastMessageText'", TextView.class);
    target.mGroupChatIcon = Utils.findRequiredViewAsType(source, R.id.chat_group_icon_base, "field 'mGroupChatIcon'", CircleImageView.class);
    target.mGroupChatIconUp = Utils.findRequiredViewAsType(source, R.id.chat_group_icon_up, "field 'mGroupChatIconUp'", CircleImageView.class);
    target.mBadge = Utils.findRequiredViewAsType(source, R.id.chat_group_last_msg_badge, "field 'mBadge'", CounterTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupAdapter.GroupHolder target = this.target;
    // The target is cleared below, so a second unbind call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupChatTitle = null;
    target.mGroupChatLastMessageDate = null;
    target.mGroupLastMessageText = null;
    target.mGroupChatIcon = null;
    target.mGroupChatIconUp = null;
    target.mBadge = null;
  }
}
