/*
 * Base for the measurement presenter states: it holds the view only through a weak reference and
 * keeps the shared state manager that subclasses use to switch states. Its lifecycle hooks are
 * final no-ops, and by default it asks the view for a big-text header. A jack-connected glucometer
 * notification starts a RECORD_AUDIO permission request. If that permission is refused, it shows a
 * popup whose action opens the app's page in the system settings.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.measurement.InterfaceMeasurementMVP;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationJckConnected;

import java.lang.ref.WeakReference;

/**
 * Logic shared between different views
 */

abstract class AbstractFragmentPresenter implements IMeasurementPresenterState {


    /**
     * A weak reference does not keep the view alive, so get() may return null once the view is
     * garbage collected.
     */
    private final WeakReference<InterfaceMeasurementMVP.MeasurementViewOps> mMainViewWeakRef;
    private final PresenterStateManager mIPresenterStateManager;

    /*
     * Constructors
     */

    AbstractFragmentPresenter(InterfaceMeasurementMVP.MeasurementViewOps view,
                              PresenterStateManager presenterStateManager) {
        this.mMainViewWeakRef = new WeakReference<InterfaceMeasurementMVP.MeasurementViewOps>(view);
        this.mIPresenterStateManager = presenterStateManager;
    }

    /*
     * Getters
     */

    InterfaceMeasurementMVP.MeasurementViewOps getViewReference() {
        // Returns null after the view has been collected, so callers get whatever the weak
        // reference holds right now.
        return mMainViewWeakRef.get();
    }

    PresenterStateManager getStateManager() {
        return mIPresenterStateManager;
    }


    /**
     * Final and empty, so no state subclass can react to view creation, fragment updates or view
     * destruction through these hooks.
     */
    @Override
    public final void onViewCreated() {

    }


    @Override
    public final void onUpdateFragmentState(boolean isPressedBack) {
    }

    @Override
    public final void onViewDestroyed() {

    }

    @Override
    public void onHeaderTypeRequested() {
        mMainViewWeakRef.get().setBigTextHeaderSize();
    }


    @Override
    public void onNewMessageFromGlucoMeter(DarioGMNotification notification) {

        // Only jack-connected notifications start the permission check; every other notification
        // is ignored here.
        if (notification instanceof DarioGMNotificationJckConnected) {
            BasePermissionsActivity baseActivity = Dario.getInstance().getMainActivityIfAvailable();
            if (baseActivity != null) {

                // The callback's boolean is read as whether RECORD_AUDIO was granted, and nothing
                // happens when it is true.
                baseActivity.performTaskOnPermissionsGranted((permissionResult) -> {

                    // Builds an intent for the app's details screen in system settings, found by a
                    // "package" URI made from the app's own package name.
                    Runnable runnable = () -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", Dario.getInstance().getPackageName(), null));
                        Dario.getInstance().getMainActivityIfAvailable().startActivity(intent);
                    };
                    // The popup shows only if permission was refused and the view still exists;
                    // its close button is hidden, and the runnable is the action it offers.
                    if (!permissionResult && mMainViewWeakRef.get() != null) {
                        mMainViewWeakRef.get()
                                .showNoPermissionPopUp("!TODO AUDIO ", "!TODO no permission", runnable)
                                .hideCloseButton();
                    }


                }, Manifest.permission.RECORD_AUDIO);
            }
        }
    }

}
