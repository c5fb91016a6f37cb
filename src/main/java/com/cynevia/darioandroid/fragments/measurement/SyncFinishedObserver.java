/*
 * Reacts to sync-finished notifications for a measurement fragment, acting only after a successful
 * sync that brought at least one event.
 */
package com.cynevia.darioandroid.fragments.measurement;

import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;

class SyncFinishedObserver extends DarioNotificationObserver<DarioNotificationSyncFinished> {

    final MeasurementFragment fragment;

    SyncFinishedObserver(MeasurementFragment fragment, Object observable, Class<DarioNotificationSyncFinished> type) {
        // The observable and notification type go to the base class; this class only keeps the
        // fragment.
        super(observable, type);
        this.fragment = fragment;
    }
    @Override
    public void onNotify(DarioNotificationSyncFinished dNSet) {
        if (dNSet.syncStats.getIsSuccessful()) {

            if (dNSet.syncStats.getEventsAmount() > 0)  {
                // The state refresh goes through executeTaskOnMenuClosed, while the presenter is
                // told directly on the next line.
                fragment.executeTaskOnMenuClosed(() -> fragment.updateFragmentState());
                fragment.mMeasurementFragmentPresenter.onSyncFinished();
            }

        }

    }

}
