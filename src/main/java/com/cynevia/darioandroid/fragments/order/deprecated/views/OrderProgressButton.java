/*
 * Button with an overlaid progress image for submitting orders. Showing progress disables the
 * button and hiding progress re-enables it. Text and click handling are forwarded to the inner
 * button.
 */
package com.cynevia.darioandroid.fragments.order.deprecated.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ProgressImageView;

public class OrderProgressButton extends FrameLayout {

    private Button mButton;
    private ProgressImageView mProgressImageView;

    public OrderProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.order_progress_button, this);
        mButton = (Button) findViewById(R.id.post_order_button);
        mProgressImageView = (ProgressImageView) findViewById(R.id.post_order_progress_image);
    }

    public void setText(String text) {
        mButton.setText(text);
    }

    public void showProgress() {
        mProgressImageView.show();
        // While progress shows, the button cannot be clicked again until hideProgress.
        mButton.setEnabled(false);
    }

    public void hideProgress() {
        mProgressImageView.hide();
        mButton.setEnabled(true);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Only the inner button gets the listener; touches on the frame outside it fire nothing.
        mButton.setOnClickListener(onClickListener);
    }
}
