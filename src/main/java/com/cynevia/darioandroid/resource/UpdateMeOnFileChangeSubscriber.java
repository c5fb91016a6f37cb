/*
 * Passes each local file update on to a set of listeners, but only while the user is logged in,
 * the Dario service exists, and no device is connected to it. Otherwise the update is dropped for
 * all listeners. The listeners are fixed at construction and each one gets the same
 * UpdatedFileInLocalStorage.
 */
package com.cynevia.darioandroid.resource;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.darioService.DarioServiceManager;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.util.HashSet;
import java.util.Set;

/**
 * class that stores the Ui update listeners, and updata them when file chanages
 * Can accept many update listeners
 */
class UpdateMeOnFileChangeSubscriber implements UpdateListener<UpdatedFileInLocalStorage> {

    /**
     * Listeners that are equal collapse into one entry, and the order in which they are called is
     * unspecified.
     */
    final Set<UpdateListener<UpdatedFileInLocalStorage>> mUpdateListener = new HashSet<>();

    public UpdateMeOnFileChangeSubscriber(UpdateListener<UpdatedFileInLocalStorage>... updateListeners) {
        for (UpdateListener<UpdatedFileInLocalStorage> localStorageUpdateListener : updateListeners) {
            mUpdateListener.add(localStorageUpdateListener);
        }
    }

    @Override
    public void onUpdate(UpdatedFileInLocalStorage result) {
        DarioServiceManager serviceManager = Dario.getInstance().getServiceManager();
        // Each condition is checked again on every update, so an update that arrives while a
        // device is connected is dropped, not delayed.
        if (!Dario.getInstance().getAppComponent().getUserStateManager().isUserLoggedIn() || serviceManager.getDarioService() == null
                || serviceManager.getDarioService().getCurrentConnectedDevice() != null) {
            return;
        }
        for (UpdateListener<UpdatedFileInLocalStorage> updateListenerRef : mUpdateListener) {
            updateListenerRef.onUpdate(result);
        }
    }
}
