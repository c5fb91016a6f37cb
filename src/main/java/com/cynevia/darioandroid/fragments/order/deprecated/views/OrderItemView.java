/*
 * Abstract base for one labeled order row. The base class inflates the shared row layout into
 * itself. It then asks the subclass for a value view and places it in the row's container.
 * Subclasses return the current value as text. The subclass hook runs inside this constructor,
 * before any subclass constructor body or field initializer.
 */
package com.cynevia.darioandroid.fragments.order.deprecated.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

abstract public class OrderItemView extends FrameLayout {

    private TextView mLabelTextView;

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.order_item_row, this);

        mLabelTextView = (TextView) findViewById(R.id.order_value_label);
        ViewGroup container = (ViewGroup) findViewById(R.id.order_value_container);
        // Subclass fields assigned here must not have initializers, or those initializers would
        // overwrite them after this returns.
        View contentView = initValueContentView(context);
        container.addView(contentView);
    }

    abstract protected View initValueContentView(Context context);

    abstract public String getValue();

    public void setLabelText(String label) {
        mLabelTextView.setText(label);
    }
}
