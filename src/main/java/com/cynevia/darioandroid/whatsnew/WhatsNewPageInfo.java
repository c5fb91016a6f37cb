package com.cynevia.darioandroid.whatsnew;

import android.view.View;

/**
 * The text of one "what's new" page, with an optional action button.
 */
public class WhatsNewPageInfo {

    private final String title;
    private final String message;
    private String actionText;
    private View.OnClickListener actionClickListener;

    public WhatsNewPageInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getActionText() {
        return actionText;
    }

    /**
     * @return the action button's listener; null means the page has no action button.
     */
    public View.OnClickListener getActionClickListener() {
        return actionClickListener;
    }
}
