/*
 * A one-shot visibility trigger for a usage reminder. If the view is already visible at
 * registration, the listener is notified at once. Otherwise a shown listener is attached that
 * detaches itself and then notifies, so each registration fires at most once.
 */
package com.cynevia.darioandroid.usage_reminders.events.UI;

import android.view.View;

import com.cynevia.darioandroid.usage_reminders.TriggeredEventListener;
import com.cynevia.darioandroid.usage_reminders.UsageReminderMvpContract;

public class ShowEvent extends UiEvent {

    public static String PARAM_ID = "show";

    public ShowEvent(String id) {
        super(id);
    }

    @Override
    protected String getParamId() {
        return PARAM_ID;
    }

    @Override
    public void registerForSingleEvent(final UsageReminderMvpContract.View viewVisibilityNotifier, final TriggeredEventListener triggeredEventListener) {
        super.registerForSingleEvent(viewVisibilityNotifier, triggeredEventListener);
        // When the view is already visible, the trigger fires synchronously during registration
        // and no listener is left attached.
        if (viewVisibilityNotifier.getVisibility() == View.VISIBLE) {
            triggeredEventListener.onEventTriggered();
        } else {

            viewVisibilityNotifier.addOnViewShownListener(new UsageReminderMvpContract.OnEventHappened() {
                @Override
                public void onEvent() {
                    viewVisibilityNotifier.removeOnViewShownListener();
                    triggeredEventListener.onEventTriggered();
                }
            });
        }
    }

    @Override
    public void unregisterFromEvent(UsageReminderMvpContract.View view) {
        // This removes only the shown listener; a trigger that has already fired is not undone.
        view.removeOnViewShownListener();
    }
}
