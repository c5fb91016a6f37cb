/*
 * Order row whose value is read-only text with a trailing arrow, inflated from its own layout into
 * the base row's container.
 */
package com.cynevia.darioandroid.fragments.order.deprecated.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class OrderItemChooseView extends OrderItemView {

    private TextView mValueTextView;
    private View mArrowView;

    public OrderItemChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderItemChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View initValueContentView(Context context) {
        // Runs from the base constructor; these fields have no initializers, so the values set
        // here survive once super() returns.
        View valueView = inflate(context, R.layout.order_choose_value_field, null);
        mValueTextView = (TextView) valueView.findViewById(R.id.order_value_text_view);
        mArrowView = valueView.findViewById(R.id.order_value_arrow_view);
        return valueView;
    }

    @Override
    public String getValue() {
        return mValueTextView.getText().toString();
    }

    public void setValueText(String value) {
        // Null is shown as empty text, so getValue returns "" rather than "null".
        mValueTextView.setText(value != null ? value : "");
    }

    public void setArrowVisibilityState(boolean enabled) {
        // INVISIBLE keeps the arrow's space, so the text does not shift when it is hidden.
        mArrowView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
