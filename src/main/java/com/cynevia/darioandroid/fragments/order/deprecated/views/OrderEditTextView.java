/*
 * Reuses the profile name edit field for order rows with its own layout, checking clear-button
 * visibility once when created.
 */
package com.cynevia.darioandroid.fragments.order.deprecated.views;

import android.content.Context;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public class OrderEditTextView extends NameEditTextView {

    public OrderEditTextView(Context context) {
        super(context);
        checkClearButtonVisibilityForced();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.order_edit_text_field;
    }
}
