/*
 * Keeps a list of weakly held observers and hands each broadcast notification to them. broadcast
 * chooses how delivery runs: inline when called on the main thread for a synchronous notification,
 * otherwise posted to the Handler, with an off-main-thread caller blocking until a synchronous
 * delivery finishes. notifyObservers copies the live observers under the lock, pruning cleared
 * references, then calls each observer's filter outside the lock. The three public remove methods
 * share one loop that matches by owner identity and by filter class.
 */
package com.cynevia.darioandroid.notifications;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DarioNotificationManager {
    /**
     * Weak references do not keep observers alive; an observer nobody else holds is collected and
     * its entry is pruned later by remove or notifyObservers.
     */
    private List<WeakReference<DarioNotificationObserver>> registeredObserverReferences = new ArrayList<WeakReference<DarioNotificationObserver>>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * posted workers run on that thread.
     */
    private Handler handler = new Handler();

    @Inject
    public DarioNotificationManager(){ }
    /**
     * Registers an observer to receive notifications.<br>
     * Note: notifications will be sent only if observers are currently
     * registered within the controller. <br>
     * It is highly recommended that observers will be un-registered before
     * they are no longer relevant.
     * 
     * @param observer
     *          an {@link DarioNotificationObserver} instance to receive
     *          notifications.
     * 
     * @return the registered observer.
     * 
     * @throws InvalidParameterException
     *          - if the observer is null.
     */
    public synchronized DarioNotificationObserver registerObserver(final DarioNotificationObserver observer) throws InvalidParameterException {
        if(observer == null) {
            throw new InvalidParameterException("observer should not be null");
        }

        // Nothing rejects duplicates: registering the same observer twice adds two entries, but
        // notifyObservers collects them into a set, so it is called once per broadcast.
        registeredObserverReferences.add(new WeakReference<DarioNotificationObserver>(observer));
        return observer;
    }

    /**
     * Matches when the observer's filter class is the given class or a subclass of it; for example
     * an observer filtering DarioNotification does not match a query for DarioNotificationLogin.
     * Unlike the other methods this one iterates without the lock.
     */
    public boolean isRegisteredObserverWithFilter(final Class<? extends DarioNotification> filter) {
        for (WeakReference<DarioNotificationObserver> wro: registeredObserverReferences) {
            DarioNotificationObserver observer = wro.get();
            if (observer != null && filter.isAssignableFrom(observer.notificationFilter)) {
                return true;
            }
        }
        return false;
    }
    private synchronized void remove(final Object owner, final boolean removeAll, final Class<? extends DarioNotification> filter) {
        int i = 0;
        // The index advances only when nothing is removed, because removing shifts the next entry
        // into position i.
        while (i < registeredObserverReferences.size()) {
            DarioNotificationObserver observer = registeredObserverReferences.get(i).get();

            // Cleared references are always dropped; a live observer is removed when removeAll is
            // set or its owner is the same object, and the filter is null or a supertype of the
            // observer's filter.
            if (observer == null || ((removeAll || owner == observer.getOwner()) && ( filter == null || filter.isAssignableFrom(observer.notificationFilter)))) {
                registeredObserverReferences.remove(i);
            }else {
                i = i + 1;
            }
        }
    }

    public void removeObserversForOwner(final Object owner, final Class<? extends DarioNotification> filter) {
        remove(owner, false, filter);
    }

    public void removeAllObserversForOwner(final Object owner) {
        // A null filter matches every filter class, so all of this owner's observers go.
        remove(owner, false, null);
    }

    public void removeObservers(final Class<? extends DarioNotification> filter) {
        // removeAll ignores owners, so every observer whose filter matches is removed.
        remove(null, true, filter);
    }

    private void notifyObservers(final DarioNotification notification) {
        // The set drops duplicate registrations; its iteration order is not the registration
        // order.
        final Set<DarioNotificationObserver> targetObservers = new HashSet<DarioNotificationObserver>();


        // Only the copy is made under the lock, so observer callbacks do not hold it while they
        // run.
        synchronized (this) {
            int i = 0;
            while (i < registeredObserverReferences.size()) {
                DarioNotificationObserver observer = registeredObserverReferences.get(i).get();

                if (observer == null) {
                    registeredObserverReferences.remove(i);
                }else {
                    targetObservers.add(observer);
                    i = i + 1;
                }
            }
        }

        for(DarioNotificationObserver observer:targetObservers) {
            // Each observer's filter decides whether the notification reaches its onNotify.
            observer.filter(notification);
        }
    }

    /**
     * Broadcast the designated notification.
     * 
     * @param notification
     *          provides information about the new notification.
     */
    public void broadcast(final DarioNotification notification) {

        // Local class so run can capture the notification; done stays null unless the caller must
        // wait.
        class Worker implements Runnable {
            public ConditionVariable done = null;

            public void run() {
                DarioNotificationManager.this.notifyObservers(notification);
                if(done != null){
                    done.open();
                }
            }
        }

        boolean isOnUiThread = (Looper.getMainLooper() == Looper.myLooper());

        Worker worker = new Worker();
        // Off the main thread a synchronous notification is posted, so the caller needs a
        // ConditionVariable to wait for delivery.
        if(!isOnUiThread && notification.isSynchronous()){
            worker.done = new ConditionVariable(false);
        }
        // Cases: main thread and synchronous runs inline; main thread and asynchronous is posted
        // and returns; off the main thread it is always posted, and only a synchronous
        // notification makes the caller wait.
        if(isOnUiThread && notification.isSynchronous()){
            worker.run();
        }else{
            handler.post(worker);
        }

        if(null != worker.done){
            // Returns once run has called open after delivering to every observer.
            worker.done.block();
        }
    }

}
