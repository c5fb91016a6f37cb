/*
 * Abstract FrameLayout row that inflates a layout with a label, a separator and a value container.
 * During construction it asks the subclass for the value view and adds it to that container.
 * Subclasses report the row's current content through getValue.
 */
package com.cynevia.darioandroid.fragments.settings.account.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public abstract  class AccountSettingsItemRow extends FrameLayout {

    private TextView mLabelTextView;

    public AccountSettingsItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountSettingsItemRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.account_settings_item_row, this);

        mLabelTextView = (TextView) findViewById(R.id.account_settings_value_label);
        final ViewGroup mValueContainer = (ViewGroup) findViewById(R.id.account_settings_value_container);

        // Calls an abstract method from the constructor, so subclass instance fields still hold
        // default values at this point.
        mValueContainer.addView(initValueContentView(context));
    }

    protected abstract View initValueContentView(Context context);

    public abstract String getValue();

    public void hideSeparator() {
        // GONE removes the separator from layout entirely, not just from view.
        findViewById(R.id.separator).setVisibility(GONE);
    }

    public void setLabelText(String labelText) {
        mLabelTextView.setText(labelText);
    }
}
