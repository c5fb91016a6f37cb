/*
 * Groups the interfaces of the usage-reminder MVP pair. The View reports clicks and showings
 * through OnEventHappened listeners and exposes its visibility. The Presenter follows the reminder
 * lifecycle and shows a reminder handed to it by the queue, and PresenterReadyCallback signals
 * that init has finished.
 */
package com.cynevia.darioandroid.usage_reminders;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.usage_reminders.events.EventEntity;
import com.cynevia.darioandroid.usage_reminders.model.MetaData;

public class UsageReminderMvpContract {

    public interface OnEventHappened{
        void onEvent();
    }
    public interface View {
        void setOnClickListener(OnEventHappened onClick);

        void removeOnClickListener();

        void addOnViewShownListener(OnEventHappened onViewShown);

        void removeOnViewShownListener();

        int getVisibility();

        void unregisterFromAll();
    }

    public interface Presenter {
        /**
         * UsageReminderManager stores a presenter and sends it the appeared call only after this
         * callback's ready() runs.
         */
        void init(PresenterReadyCallback presenterReadyCallback);

        void onUsageReminderAppeared();

        void onUsageReminderDissapeared();

        void onUsageReminderDestroyed();

        void showUsageReminder(Callback<Boolean> callbackFromQueue, EventEntity eventEntity, MetaData metaData);
    }

    public interface PresenterReadyCallback {
        void ready();
    }
}
