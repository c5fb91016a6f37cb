/*
 * Wraps one inbox action entry read from a map: its key, its text for the current locale, and a
 * URI built from the localized "action" value. Performing the action passes that URI to the app's
 * URI manager.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.actions;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.utils.UriParser;

import java.util.Map;

public class InboxAction {

    public static final String KEY = "@key";
    public static final String ACTION_KEY = "action";
    /**
     * A key equal to this marker makes isAutoFireOnReadState return true.
     */
    public static final String AUTO_FIRE_ON_READ_STATE_KEY = "+read";

    private String mText;
    private String mKey;
    private DarioUri mActionUri;

    public InboxAction(Map<String, Object> actionData) {
        String locale = NotificationHelper.getLocaleKey();
        mKey = (String) NotificationHelper.getValue(actionData, InboxAction.KEY);
        // The text is looked up under the locale key itself, while the URI below uses the action
        // key together with the locale.
        mText = (String) NotificationHelper.getLocalizedValue(actionData, locale);
        mActionUri = UriParser.parseForced(
                (String) NotificationHelper.getLocalizedValue(actionData, InboxAction.ACTION_KEY, locale)
        );
    }

    public String getText() {
        return mText;
    }

    public void performAction() {
        // With a null URI the action does nothing.
        if (mActionUri != null) {
            Dario.getUriManager().performAction(mActionUri);
        }
    }

    public String getKey() {
        return mKey;
    }

    public boolean isAutoFireOnReadState() {
        // Calling equals on the constant makes a null key return false.
        return AUTO_FIRE_ON_READ_STATE_KEY.equals(mKey);
    }
}
