/*
 * Item view for the coach section. It supplies only its layout resource and takes the rest of its
 * behavior from MembershipBaseItemView. The two constructors match the signatures used when the
 * view is inflated from XML with attributes, optionally with a default style.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.coach;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.membership.view.MembershipBaseItemView;

public class ChatWithCoachItemView extends MembershipBaseItemView implements IChatWithCoachView {

  public ChatWithCoachItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public ChatWithCoachItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.membership_item_coach_view;
  }
}
