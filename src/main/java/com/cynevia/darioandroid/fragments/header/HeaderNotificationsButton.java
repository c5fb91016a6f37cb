/*
 * A header button that inflates its layout and shows a message count in a badge child. It keeps
 * the count itself so decreaseMessagesCount can step it down without reading the badge text.
 */
package com.cynevia.darioandroid.fragments.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;

public class HeaderNotificationsButton extends FrameLayout {

    private NotificationMessageView mMessagesCountView;
    private int mMessagesCount;

    public HeaderNotificationsButton(Context context) {
        super(context);
        init(context);
    }

    public HeaderNotificationsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderNotificationsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors run this, so the badge reference is bound however the button is
     * created.
     */
    private void init(Context context) {
        inflate(context, R.layout.header_notifications_button, this);
        mMessagesCountView = (NotificationMessageView) findViewById(R.id.notification_messages_view);
    }

    /**
     * Counts at or below zero are stored as 0 and hide the badge with INVISIBLE, which keeps its
     * space; for example, decreasing from 1 gives 0 and hides it, and decreasing again stays at 0.
     */
    public void setMessagesCount(int messagesCount) {
        if (messagesCount > 0) {
            mMessagesCount = messagesCount;
            mMessagesCountView.setText(String.valueOf(messagesCount));
            mMessagesCountView.setVisibility(VISIBLE);
        } else {
            mMessagesCount = 0;
            mMessagesCountView.setVisibility(INVISIBLE);
        }
    }

    public void decreaseMessagesCount() {
        setMessagesCount(mMessagesCount - 1);
    }
}
