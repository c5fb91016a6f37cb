/*
 * Lets each GuideMe item run its own behavior against the hosting activity.
 */
package com.cynevia.darioandroid.fragments.help.guideme.model;

import com.cynevia.darioandroid.TabDarioActivity;

public interface IGuideMeAction {
    void performAction(TabDarioActivity activity);
}
