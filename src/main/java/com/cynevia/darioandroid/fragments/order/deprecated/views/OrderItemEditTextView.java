/*
 * Order row whose value is an editable text field. A transparent overlay view covers the row
 * except for a right strip the width of the clear button. Row clicks reach the listener through
 * the overlay while the clear button stays tappable. requestValueFocus moves focus into the field
 * and forces the soft keyboard.
 */
package com.cynevia.darioandroid.fragments.order.deprecated.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;

public class OrderItemEditTextView extends OrderItemView {

    private OrderEditTextView mEditTextView;
    private View mClickAreaView;

    public OrderItemEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderItemEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View initValueContentView(Context context) {
        // Called from the base constructor after the row layout is inflated into this frame.
        mEditTextView = new OrderEditTextView(context);
        //init clickable area
        mClickAreaView = new View(context);
        FrameLayout.LayoutParams clickableAreaLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int clearIconSize = getResources().getDimensionPixelSize(R.dimen.personal_profile_clear_btn_size);
        // Leaves the clear icon's width uncovered at the right so taps there reach the field's
        // clear button.
        clickableAreaLp.rightMargin = clearIconSize;
        // Added to this frame after the inflated row, so it sits above the row and receives
        // touches before the edit field.
        addView(mClickAreaView, clickableAreaLp);
        return mEditTextView;
    }

    @Override
    public String getValue() {
        return mEditTextView.getText();
    }

    public void setValueText(String value) {
        mEditTextView.setText(value);
    }

    public void setInputType(int type) {
        mEditTextView.setInputType(type);
    }

    public void requestValueFocus() {
        mEditTextView.requestEditFieldFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service lookup may return null, in which case no keyboard is shown.
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Set on both the overlay and the row itself, so clicks anywhere outside the clear strip
        // reach the listener.
        mClickAreaView.setOnClickListener(l);
        super.setOnClickListener(l);
    }
}
