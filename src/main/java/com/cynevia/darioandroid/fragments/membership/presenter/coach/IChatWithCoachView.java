/*
 * Coach item view contract: state display from IMembershipStateItem plus a click listener.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.coach;

import android.view.View;

import com.cynevia.darioandroid.fragments.membership.state.IMembershipStateItem;

public interface IChatWithCoachView extends IMembershipStateItem {
  void setOnClickListener(View.OnClickListener onClickListener);
}
