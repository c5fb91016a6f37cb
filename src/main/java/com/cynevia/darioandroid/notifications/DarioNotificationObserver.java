/*
 * Base for notification listeners: the manager calls filter, which passes notifications of the
 * filter class to onNotify. The owner is held weakly and used by the manager to remove observers
 * by owner.
 */
package com.cynevia.darioandroid.notifications;

import java.lang.ref.WeakReference;

public abstract class DarioNotificationObserver<T extends DarioNotification> {
    public final Class<T> notificationFilter;
    /**
     * Weak, so the observer does not keep its owner alive; after collection getOwner returns null.
     */
    private final WeakReference<Object> ownerReference;

    public Object getOwner(){
        return ownerReference.get();
    }

    @SuppressWarnings("unchecked")
    public DarioNotificationObserver(){
        // With DarioNotification as the filter every notification passes the isInstance check.
        this(null, (Class<T>)DarioNotification.class);
    }

    public DarioNotificationObserver(final Object owner) {
        this(owner, (Class<T>)DarioNotification.class);
    }

    public DarioNotificationObserver(final Object owner, final Class<T> filter) {
        notificationFilter = filter;
        ownerReference = new WeakReference<Object>(owner);
    }

    public void filter(final DarioNotification notification) {
        // Notifications that are not instances of notificationFilter are dropped without calling
        // onNotify.
        if (notificationFilter.isInstance(notification)) {
            onNotify((T)notification);
        }
    }

    public abstract void onNotify(T notification);
}
