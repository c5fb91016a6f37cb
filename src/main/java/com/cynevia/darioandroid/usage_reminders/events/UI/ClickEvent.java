/*
 * A one-shot click trigger for a usage reminder: after the base class records the view, a click
 * listener is installed on it. That listener detaches itself before notifying the triggered-event
 * listener, so each registration fires at most once.
 */
package com.cynevia.darioandroid.usage_reminders.events.UI;

import com.cynevia.darioandroid.usage_reminders.TriggeredEventListener;
import com.cynevia.darioandroid.usage_reminders.UsageReminderMvpContract;

public class ClickEvent extends UiEvent {

    public static String PARAM_ID = "click";

    public ClickEvent(String id) {
        super(id);
    }

    @Override
    protected String getParamId() {
        return PARAM_ID;
    }

    @Override
    public void registerForSingleEvent(final UsageReminderMvpContract.View viewVisibilityNotifier, final TriggeredEventListener triggeredEventListener) {
        super.registerForSingleEvent(viewVisibilityNotifier, triggeredEventListener);
        viewVisibilityNotifier.setOnClickListener(
                new UsageReminderMvpContract.OnEventHappened() {
                    @Override
                    public void onEvent() {
                        // The listener is removed before notifying, so a second click cannot
                        // trigger the event again.
                        viewVisibilityNotifier.removeOnClickListener();
                        triggeredEventListener.onEventTriggered();
                    }
                }

        );
    }

    @Override
    public void unregisterFromEvent(UsageReminderMvpContract.View view) {
        // This is reached through UiEvent.unregister(), and only while the weakly held view still
        // exists.
        view.removeOnClickListener();
    }
}
