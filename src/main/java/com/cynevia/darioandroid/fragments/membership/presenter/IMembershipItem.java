/*
 * Membership item view contract adding expandability, min/max progress, info-click listener,
 * expand icon and counter text to state handling.
 */
package com.cynevia.darioandroid.fragments.membership.presenter;

import android.view.View;

import com.cynevia.darioandroid.fragments.membership.state.IMembershipStateItem;

public interface IMembershipItem extends IMembershipStateItem {
  void setExpandable(boolean isExpandable);
  void setProgress(int min, int max);

  void enableInfoClickListener(View.OnClickListener clickListener);

  void setExpandedImageResource(int id);

  void setCounterText(CharSequence counterText);
}
