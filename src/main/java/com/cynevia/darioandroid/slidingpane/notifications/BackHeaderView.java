/*
 * Header bar for the notifications pane, with a title switcher, a back button and an update
 * button, inflated into itself from a layout. A button is shown by giving it a click listener and
 * hidden by passing null, and both changes are animated. A touch-down on the header hides the soft
 * keyboard and clears focus when the host context is an Activity.
 */
package com.cynevia.darioandroid.slidingpane.notifications;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;

public class BackHeaderView extends FrameLayout {

    private TextSwitcher mTitleView;
    private ImageView mBackButton;
    private View mUpdateButton;

    public BackHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        // Passing this view as the root attaches the layout's children here, so the findViewById
        // calls below search them.
        inflate(context, R.layout.notification_fragment_header, BackHeaderView.this);

        mTitleView = (TextSwitcher)findViewById(R.id.notification_header_title_view);

        mBackButton = (ImageView)findViewById(R.id.notification_header_back_button);
        mUpdateButton = findViewById(R.id.notification_header_update_button);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Context context = BackHeaderView.this.getContext();
                    if (context instanceof Activity) {
                        DarioUtils.hideKeyboardClearFocus((Activity)context);
                    }
                }
                // Returning true consumes every touch on the header, not only ACTION_DOWN.
                return true;
            }
        });
    }

    public void setTitle(String title) {
        TextView currentView = (TextView) mTitleView.getCurrentView();
        // setText is skipped when the title is unchanged, so the TextSwitcher does not run its
        // switch for the same text.
        if (!currentView.getText().toString().equals(title)) {
            mTitleView.setText(title);
        }
    }

    public void hideBackButton() {
        hideButton(mBackButton);
    }

    public void hideUpdateButton() {
        hideButton(mUpdateButton);
    }

    public void initBackButton(OnClickListener listener) {
        initButton(mBackButton, listener);
    }

    public void initUpdateButton(OnClickListener listener) {
        initButton(mUpdateButton, listener);
    }

    private void hideButton(View buttonToHide) {
        initButton(buttonToHide, null);
    }

    /**
     * A non-null listener makes the button visible and a null one hides it. The animation length
     * comes from a shared integer resource.
     */
    private void initButton(View buttonToInit, OnClickListener listener) {
        buttonToInit.setOnClickListener(listener);
        int animationDuration = getResources().getInteger(R.integer.get_started_collapse_item_animation_duration);
        DarioAnimationUtils.changeViewVisibilityState(buttonToInit, listener != null, animationDuration);
    }

    public void setBackButtonResource(int resource) {
        mBackButton.setImageResource(resource);
    }
}
