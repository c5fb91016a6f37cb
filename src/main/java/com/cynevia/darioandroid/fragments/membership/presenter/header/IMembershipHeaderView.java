/*
 * Declares what a membership header view offers beyond the shared state item: a header icon, a
 * click handler for the upgrade button, and the upgrade button's label.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.header;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.cynevia.darioandroid.fragments.membership.state.IMembershipStateItem;

public interface IMembershipHeaderView extends IMembershipStateItem {
    void setDrawable(Drawable drawable);
    void setUpgradeButtonClickListener(View.OnClickListener onClickListener);
    void setUpgradeText(CharSequence s);
}
