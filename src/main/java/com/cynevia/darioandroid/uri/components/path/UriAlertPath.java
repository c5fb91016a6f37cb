/*
 * Named alert paths reached through the ALERT and POPUP roots, each opening one popup or dialog on
 * the main activity. performAction fetches the activity from Dario and calls the constant's
 * showAlert only when it exists, so showAlert can use the activity without a null check. The data
 * map is passed through, but only INAPP reads it.
 */
package com.cynevia.darioandroid.uri.components.path;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.uri.components.interfaces.UriExecutable;

import java.util.Map;

public enum UriAlertPath implements UriExecutable {
    CONTACT_US {
        @Override
        protected void showAlert(final TabDarioActivity activity, final Map<String, Object> data) {
            activity.getPopupsController().showDarioContactsPopup(activity);
        }
    },
    SHARE_APP {
        @Override
        protected void showAlert(final TabDarioActivity activity, final Map<String, Object> data) {
            activity.getPopupsController().showShareAppPopup();
        }
    },
    LORVIVEL {
        @Override
        protected void showAlert(final TabDarioActivity activity, final Map<String, Object> data) {
            activity.getPopupsController().showLorvivelPopup();
        }
    },
    RATE {
        @Override
        protected void showAlert(final TabDarioActivity activity, final Map<String, Object> data) {
            activity.getPopupsController().showRatePopup();
        }
    },
    INAPP {
        @Override
        protected void showAlert(final TabDarioActivity activity, final Map<String, Object> data) {
            // Slides the base layout closed before showing the popup; CHECKUP does the same.
            activity.getBaseLayout().smoothSlideClosed();
            // Forwards the URI data to the in-app popup, with null as the second argument.
            activity.getPopupsController().showInAppPopup(data, null);
        }
    },
    CHECKUP {
        @Override
        protected void showAlert(final TabDarioActivity activity, final Map<String, Object> data) {
            activity.getBaseLayout().smoothSlideClosed();
            // The check-up popup is not shown directly but handed to the check-up call control
            // through requestShowPopup.
            activity.getCheckUpCallControl().requestShowPopup(activity.getPopupsController().getCheckUpCallPopup());
        }
    },
    /**
     * Empty body: resolving to PROMO still fetches the activity but shows nothing.
     */
    PROMO {
        @Override
        protected void showAlert(final TabDarioActivity activity, final Map<String, Object> data) {
        }
    };

    /**
     * Called only from performAction, always with a non-null activity.
     */
    protected abstract void showAlert(TabDarioActivity activity, final Map<String, Object> data);

    @Override
    public void performAction(final Map<String, Object> data) {
        final TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
        if (activity != null) {
            showAlert(activity, data);
        }
    }

    /**
     * No constant overrides this, so alert paths always return false.
     */
    @Override
    public boolean isExecuteIgnoringConditions() {
        return false;
    }
}
