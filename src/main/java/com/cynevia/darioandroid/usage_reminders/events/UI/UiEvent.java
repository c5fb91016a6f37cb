/*
 * Base for reminder events tied to a view. Registration stores the view in a weak reference, so
 * the event does not keep it alive. unregister() later hands the view to the subclass's
 * unregisterFromEvent(), but only if the view has not been collected.
 */
package com.cynevia.darioandroid.usage_reminders.events.UI;

import android.support.annotation.CallSuper;

import com.cynevia.darioandroid.usage_reminders.TriggeredEventListener;
import com.cynevia.darioandroid.usage_reminders.UsageReminderMvpContract;
import com.cynevia.darioandroid.usage_reminders.events.EventEntity;

import java.lang.ref.WeakReference;

public abstract class UiEvent extends EventEntity {

    private WeakReference<UsageReminderMvpContract.View> weakRefOfView;

    public UiEvent(String id){
        super (id);
        enumType = EventEntity.Type.UI;
    }

    /**
     * Subclasses must call this first so that unregister() can find the view.
     */
    @CallSuper
    public void registerForSingleEvent(UsageReminderMvpContract.View viewVisibilityNotifier, TriggeredEventListener triggeredEventListener) {
        weakRefOfView = new WeakReference<>(viewVisibilityNotifier);

    }
    @Override
    public final void unregister(){
        // This does nothing before any registration, or after the view has been garbage-collected.
        if (weakRefOfView != null && weakRefOfView.get() != null){
            unregisterFromEvent(weakRefOfView.get());
        }
    }

    public abstract void unregisterFromEvent(UsageReminderMvpContract.View view);
}
