/*
 * A vertically stacked, horizontally centred block of title, message and optional action button,
 * inflated from a layout. setInfo fills the block from one page description. The switcher reuses
 * the same two instances for every page.
 */
package com.cynevia.darioandroid.whatsnew;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class WhatsNewInfoView extends LinearLayout {
    private TextView titleView;
    private TextView messageView;
    private TextView actionButton;

    public WhatsNewInfoView(Context context) {
        super(context);
        init();
    }

    public WhatsNewInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhatsNewInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Passing this as the root attaches the inflated views as children, so the lookups below
        // find them.
        inflate(getContext(), R.layout.whats_new_message, this);
        titleView = (TextView) findViewById(R.id.whats_new_info_title);
        messageView = (TextView) findViewById(R.id.whats_new_info_message);
        actionButton = (TextView) findViewById(R.id.whats_new_action_button);
    }

    public void setInfo(WhatsNewPageInfo info) {
        titleView.setText(info.getTitle());
        messageView.setText(info.getMessage());

        View.OnClickListener actionClickListener = info.getActionClickListener();

        // The button appears only when the page supplies a click listener; its label then comes
        // from getActionText.
        if (actionClickListener != null) {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(info.getActionText());
            actionButton.setOnClickListener(actionClickListener);
        }
        else {
            // GONE is set explicitly because the views are reused, so a button from an earlier
            // page would otherwise stay visible. GONE also removes the space the button takes up.
            actionButton.setVisibility(GONE);
        }
    }
}
