/*
 * A LinearLayout that shows one button per inbox action. initializeButtons must run first: it
 * creates the button list and inflates one button per action. The buttons sit side by side with
 * equal widths for one or two actions, and are stacked for more. updateButtons then pairs buttons
 * with actions by index to set text and click handlers. Each click first notifies the optional
 * read-state listener, then performs the action.
 */
package com.cynevia.darioandroid.slidingpane.notifications.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemActions;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.actions.InboxAction;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetailsButtonSection extends LinearLayout {

    /**
     * Read once in the constructor and used as the height of every button in either orientation.
     */
    private final int mButtonHeight;
    /**
     * Null until initializeButtons runs with a non-empty action set; updateButtons checks for
     * this.
     */
    private List<TextView> mButtons;
    private DetailsReadStateUpdateListener mReadStateUpdateListener;

    public NotificationDetailsButtonSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonHeight = getResources().getDimensionPixelSize(R.dimen.notification_details_button_height);
    }

    public void setReadStateUpdateListener(DetailsReadStateUpdateListener readStateUpdateListener) {
        mReadStateUpdateListener = readStateUpdateListener;
    }

    private void addButton(boolean vertical) {
        FontTextView buttonView = (FontTextView) LayoutInflater.from(getContext()).inflate(R.layout.notification_details_button, this, false);
        buttonView.setBackgroundResource(R.drawable.get_started_login_button_selector);
        LayoutParams buttonLayoutParams;
        if (vertical) {
            buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, mButtonHeight);
        } else {
            // Width 0 with weight 1 splits the row equally, so two buttons each take half.
            buttonLayoutParams = new LayoutParams(0, mButtonHeight, 1);
        }
        // Only buttons after the first get a margin, so there is space between buttons but none
        // before the first.
        if (getChildCount() > 0) {
            if (vertical) {
                buttonLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.notification_details_buttons_margin);
            } else {
                buttonLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.notification_details_buttons_margin);
            }
        }
        addView(buttonView, buttonLayoutParams);
        // The list keeps inflation order, which updateButtons relies on to match buttons to
        // actions by index.
        mButtons.add(buttonView);
    }

    private void updateButton(TextView button, final InboxAction inboxAction) {
        button.setText(inboxAction.getText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the action, so the item is marked before the action
                // starts.
                if (mReadStateUpdateListener != null) {
                    mReadStateUpdateListener.updateReadState();
                }
                inboxAction.performAction();
            }
        });
    }

    public void initializeButtons(InboxItemActions inboxActions) {
        if (!inboxActions.isEmpty()) {
            List<InboxAction> inboxActionList = inboxActions.getActionsList();
            int actionsCount = inboxActionList.size();
            mButtons = new ArrayList<TextView>(actionsCount);
            // For example, 2 actions give a horizontal row and 3 give a vertical stack.
            boolean vertical = actionsCount > 2;
            setOrientation(vertical ? VERTICAL : HORIZONTAL);
            // Only the count matters here; the actions are bound later in updateButtons.
            for (InboxAction ignored : inboxActionList) {
                addButton(vertical);
            }
        }
    }

    public void updateButtons(InboxItemActions inboxActions) {
        // If the button list is missing or its size differs from the action count, nothing is
        // bound.
        if (mButtons != null && mButtons.size() == inboxActions.size()) {
            for (int i = 0; i < mButtons.size(); i++) {
                updateButton(mButtons.get(i), inboxActions.get(i));
            }
        }
    }
}
