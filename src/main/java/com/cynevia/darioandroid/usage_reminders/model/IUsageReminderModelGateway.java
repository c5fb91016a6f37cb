/*
 * Contract for reading reminder configs and state and for saving or clearing them, mostly keyed by
 * view name; queries return RxJava 1 Observables.
 */
package com.cynevia.darioandroid.usage_reminders.model;

import java.util.List;

import rx.Observable;

public interface IUsageReminderModelGateway {

    Observable<UsageReminderSerialized> getUsageReminderConfig(String name);

    void clearToolTip(String name);

    Observable<Boolean> isActive(String elementToppingOnto);

    Observable<List<UsageReminderSerialized>> getAllInForScreen(String name);

    void save(UsageReminderSerialized present);
}
