/*
 * Turns the "options" list inside an item's actions map into InboxAction objects, and runs the
 * ones flagged to fire automatically when the item becomes read. The list stays null when the map
 * or its options entry is absent, so isEmpty and size treat null as zero. getActionsList returns
 * the list exactly as stored, which may be null.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components;

import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.actions.InboxAction;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InboxItemActions {

    public final static String OPTIONS_KEY = "options";

    private List<InboxAction> mActions;

    /**
     * Each option map becomes one InboxAction, kept in source order, in a list sized to the option
     * count.
     */
    public InboxItemActions(Map<String, Object> actions) {
        if (actions != null) {
            List<Map<String, Object>> options = (List<Map<String, Object>>) NotificationHelper.getValue(actions, OPTIONS_KEY);
            if (options != null) {
                mActions = new ArrayList<>(options.size());
                for (Map<String, Object> optiosn : options) {
                    mActions.add(new InboxAction(optiosn));
                }
            }
        }
    }

    /**
     * Called from InboxItem.setReviewed after the status is saved. The actions run in list order,
     * and each one decides through isAutoFireOnReadState whether it fires.
     */
    public void performFireOnReadActions() {
        if (!isEmpty()){
            for (InboxAction action : mActions) {
                if (action.isAutoFireOnReadState())
                    action.performAction();
            }
        }
    }

    public boolean isEmpty() {
        return mActions == null || mActions.isEmpty();
    }

    public List<InboxAction> getActionsList() {
        return mActions;
    }

    public int size() {
        return mActions == null ? 0 : mActions.size();
    }

    public InboxAction get(int i) {
        return mActions.get(i);
    }
}
