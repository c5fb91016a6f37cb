/*
 * Counts down trigger events for one usage reminder configuration and, when the current countdown
 * ends, queues the reminder to be shown through the presenter. The config's times list holds
 * successive countdowns. Each event that passes the popup policy decrements the head and saves it.
 * Once the head is 1 or less, a task goes on the queue manager's async queue. That task checks the
 * policy again, drops the head, then either clears the tooltip or marks the config as shown, asks
 * the presenter to show the reminder, and reports completion back to the queue.
 */
package com.cynevia.darioandroid.usage_reminders.BL;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.usage_reminders.UsageReminderMvpContract;
import com.cynevia.darioandroid.usage_reminders.UsageReminderQueueManager;
import com.cynevia.darioandroid.usage_reminders.events.EventEntity;
import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderEntity;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderSerialized;

import java.util.List;
import java.util.NoSuchElementException;

public class UsageReminderTriggeredUseCase  {

    private final UsageReminderSerialized mConfig;
    private final IUsageReminderModelGateway mModel;
    private final UsageReminderQueueManager mQueueManager;
    /**
     * Used both when the event arrives and again when the queued task runs, so the two checks can
     * give different answers.
     */
    private final popupPolicyManager popupPolicyManager = new popupPolicyManager();

    public UsageReminderTriggeredUseCase(UsageReminderSerialized config, IUsageReminderModelGateway model,
                                         final UsageReminderQueueManager queueManager) {
        mModel = model;
        mConfig = config;
        mQueueManager = queueManager;
    }


    /**
     * Events that fail the policy check are ignored and leave the countdown unchanged. For times
     * [3, 5], three qualifying events give [2, 5], then [1, 5], then a queued show that leaves [5]
     * as the next countdown.
     */
    public void eventTriggered(final EventEntity triggerEvent, final UsageReminderMvpContract.Presenter presenter) {
        if (popupPolicyManager.isTimeToShow()) {
            Integer remainingTimesToShow = 0;
            final List<Integer> numTimesTriggerUntilShowArray = mConfig.getTimes();

            // An empty list means no countdowns remain, so the tooltip for this view is cleared
            // instead of counting.
            if(numTimesTriggerUntilShowArray.size()==0){
                mModel.clearToolTip(mConfig.getViewName());
                return;
            }
            try {
                remainingTimesToShow = numTimesTriggerUntilShowArray.get(0);
                // The head is replaced in place rather than set, and the whole list is saved back
                // through the config after each decrement.
                if (remainingTimesToShow > 1) {
                    numTimesTriggerUntilShowArray.remove(0);
                    numTimesTriggerUntilShowArray.add(0, remainingTimesToShow - 1);
                    updateNumTriggersInModel(numTimesTriggerUntilShowArray);
                } else {
                    // The queued task must call callback.onFinished exactly once. Each path below
                    // does this: once with false when skipped, and once with true after the
                    // presenter finishes.
                    mQueueManager.addToAsyncQueue(new UsageReminderQueueManager.TaskWithCallback() {
                        @Override
                        public void callWithCallback(final Callback callback) {
                            // A skip leaves the head in place, so the next qualifying event queues
                            // another attempt.
                            if (!popupPolicyManager.isTimeToShow()) {
                                callback.onFinished(false);
                                return;
                            }
                            // This mutates the list captured when the task was queued, not a fresh
                            // read from the config.
                            numTimesTriggerUntilShowArray.remove(0);
                            updateNumTriggersInModel(numTimesTriggerUntilShowArray);
                            // With [1] the removal leaves an empty list and the tooltip is
                            // cleared. With [1, 4] the config keeps [4] and is marked as shown.
                            if(numTimesTriggerUntilShowArray.size()==0){
                                mModel.clearToolTip(mConfig.getViewName());
                            }else {
                                mConfig.setShowed();
                                mModel.save(mConfig);
                            }
                            // Both success and error report true, so the queue treats the reminder
                            // as handled either way.
                            presenter.showUsageReminder(new Callback<Boolean>() {
                                @Override
                                public void onFinished(Boolean aBoolean) {
                                    callback.onFinished(true);
                                }

                                @Override
                                public void onStarted() {

                                }

                                @Override
                                public void onError(String message) {
                                    callback.onFinished(true);
                                }
                            }, triggerEvent, mConfig.getMetaData());
                        }
                    });
                }
            } catch (NoSuchElementException e) {
                mModel.clearToolTip(mConfig.getViewName());
            }

        }
    }

    /**
     * Writes the list into the config and saves the entire config, not only the counts.
     */
    private void updateNumTriggersInModel(final List<Integer> remainingTimesToShow) {
        mConfig.setTimes(remainingTimesToShow);
        mModel.save(mConfig);
    }

    private boolean isTimeToShow(UsageReminderEntity usageEntity) {
        return popupPolicyManager.isTimeToShow();
    }
}
