/*
 * Looks up the progress bar and the error message view in an inflated layout by id and stores them
 * in the fragment's fields, then clears those fields again when unbind runs.
 */
package com.cynevia.darioandroid.fragments.chat.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;

public class ChatBaseFragment_ViewBinding implements Unbinder {
  private ChatBaseFragment target;

  @UiThread
  public ChatBaseFragment_ViewBinding(ChatBaseFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view found there has another
    // type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.chat_base_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.errorMsgView = Utils.findRequiredViewAsType(source, R.id.chat_base_error_message_view, "field 'errorMsgView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatBaseFragment target = this.target;
    // Because the target is nulled just below, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.errorMsgView = null;
  }
}
