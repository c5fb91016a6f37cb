/*
 * Base class for logic-kind events. Each one exposes its condition as an RxJava Observable that
 * ends once unregister is called.
 */
package com.cynevia.darioandroid.usage_reminders.events.LOGICAL;

import com.cynevia.darioandroid.usage_reminders.events.EventEntity;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Func1;

public abstract class LogicEvent extends EventEntity {
    private AtomicBoolean isUnregistered;
    public LogicEvent(String arg1) {
        super(arg1);
        enumType = Type.LOGIC;
        isUnregistered = new AtomicBoolean(false);

    }

    @Override
    public void unregister() {
        isUnregistered.set(true);
    }

    protected abstract Observable registerLogicalEvent();

    /**
     * Resetting the flag lets the event be registered again after an unregister. takeUntil checks
     * the flag on each emitted item, passes that item on, and then completes when the flag is set.
     */
    public final Observable register() {
        isUnregistered.set(false);
        return registerLogicalEvent().takeUntil(new Func1() {
            @Override
            public Boolean call(Object o) {
                return isUnregistered.get();
            }
        });
    }
}
