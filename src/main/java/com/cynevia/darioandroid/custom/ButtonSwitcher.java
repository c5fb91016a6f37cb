/*
 * A two-button toggle control. It inflates a layout holding left_control and right_control
 * FontButtons into itself, and lets callers set both labels, both click listeners and which side
 * is selected. The two checked setters always give the other button the opposite state, so exactly
 * one side is selected. isLeftControlChecked reads the state back from the left button.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;

public class ButtonSwitcher extends FrameLayout {

    private FontButton mLeftControl;
    private FontButton mRightControl;

    public ButtonSwitcher(Context context) {
        this(context, null);
    }

    public ButtonSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout must be inflated before the lookups, and it must contain both ids as FontButtons.
     * Otherwise the fields stay null or the cast fails.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(getLayoutId(), this);

        mLeftControl = (FontButton) findViewById(R.id.left_control);
        mRightControl = (FontButton) findViewById(R.id.right_control);
    }

    public void setControlsText(String leftText, String rightText) {
        mLeftControl.setText(leftText);
        mRightControl.setText(rightText);
    }

    public void setControlsListeners(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        mLeftControl.setOnClickListener(leftListener);
        mRightControl.setOnClickListener(rightListener);
    }

    public void setLeftControlChecked(boolean leftOn) {
        mLeftControl.setSelected(leftOn);
        mRightControl.setSelected(!leftOn);
    }

    /**
     * setRightControlChecked(true) is equivalent to setLeftControlChecked(false).
     */
    public void setRightControlChecked(boolean rightOn) {
        mRightControl.setSelected(rightOn);
        mLeftControl.setSelected(!rightOn);
    }

    public boolean isLeftControlChecked() {
        return mLeftControl.isSelected();
    }

    /**
     * Subclasses may return another layout with the same two ids. This runs from the constructor,
     * before any subclass fields are initialised.
     */
    protected int getLayoutId() {
        return R.layout.buttons_switcher_layout;
    }
}
