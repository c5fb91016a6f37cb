/*
 * Maps the first segment of an app URI to a root action and, through getUriExecutable, to a named
 * path constant in UriAlertPath, UriMainPath or UriUtilPath. A caller resolves a root, asks it for
 * the executable matching the next key, then calls performAction with the URI parameters on the
 * result. Roots that show UI fetch the main activity from Dario and do nothing when none is
 * available.
 */
package com.cynevia.darioandroid.uri.components;

import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.uri.components.interfaces.UriExecutable;
import com.cynevia.darioandroid.uri.components.interfaces.UriRootExecutable;
import com.cynevia.darioandroid.uri.components.path.UriAlertPath;
import com.cynevia.darioandroid.uri.components.path.UriMainPath;
import com.cynevia.darioandroid.uri.components.path.UriUtilPath;
import com.cynevia.darioandroid.uri.utils.UriUtils;

import java.util.Map;

/**
 * Each constant is both a root action and a resolver for its own sub-paths; a null or unknown
 * sub-path key resolves back to the constant itself, so the root's own performAction runs instead.
 */
public enum UriResourceRoot implements UriRootExecutable {
    ALERT {
        @Override
        public void performAction(final Map<String, Object> params) {
            // When no main activity is available the alert is dropped, with no retry.
            final TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
            if (activity != null) {
                activity.getPopupsController().showAlertPopup(params);
            }
        }

        // Normalises the key with UriUtils.formatKeyString and picks the UriAlertPath constant of
        // that exact name; for example, a formatted key of RATE yields UriAlertPath.RATE.
        @Override
        public UriExecutable getUriExecutable(final String key) {
            if (key == null) {
                return this;
            }
            try {
                return Enum.valueOf(UriAlertPath.class, UriUtils.formatKeyString(key));
            } catch (final IllegalArgumentException e) {
                // Enum.valueOf throws for a name with no constant, so an unknown key is logged and
                // ALERT itself is returned.
                Log.d("DARIO_URI", "There is no defined scenario for <" + this + "/" + key + "> pathKey key");
                return this;
            }
        }
    },
    /**
     * Behaves exactly like ALERT: it shows the same popup for its own action and looks up the same
     * UriAlertPath constants, so both root names reach the same alert paths.
     */
    POPUP {
        @Override
        public void performAction(final Map<String, Object> params) {
            final TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
            if (activity != null) {
                activity.getPopupsController().showAlertPopup(params);
            }
        }

        @Override
        public UriExecutable getUriExecutable(final String key) {
            if (key == null) {
                return this;
            }
            try {
                return Enum.valueOf(UriAlertPath.class, UriUtils.formatKeyString(key));
            } catch (final IllegalArgumentException e) {
                Log.d("DARIO_URI", "There is no defined scenario for <" + this + "/" + key + "> pathKey key");
                return this;
            }
        }
    },
    /**
     * Its own action opens the measurement fragment, while named sub-paths are looked up in
     * UriMainPath and open other menu fragments.
     */
    MAIN {
        @Override
        public void performAction(final Map<String, Object> params) {
            final TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
            if (activity != null) {
                // Converts the URI parameters into a Bundle for the fragment and uses the
                // three-argument switchMenuFragment, unlike UriMainPath, which also passes an
                // argument-check flag.
                activity.switchMenuFragment(MeasurementFragment.TAG, false, UriUtils.convertParamsIntoBundle(params));
            }
        }

        @Override
        public UriExecutable getUriExecutable(final String key) {
            if (key == null) {
                return this;
            }
            try {
                return Enum.valueOf(UriMainPath.class, UriUtils.formatKeyString(key));
            } catch (final IllegalArgumentException e) {
                Log.d("DARIO_URI", "There is no defined scenario for <" + this + "/" + key + "> pathKey key");
                return this;
            }
        }
    },
    /**
     * Resolves every key, including null, to itself rather than to any path enum.
     */
    INBOX {
        @Override
        public void performAction(final Map<String, Object> params) {
        }

        @Override
        public UriExecutable getUriExecutable(final String key) {
            return this;
        }

        // Opens the right-hand pane, then hands any parameters to the notifications controller;
        // when the pane already reports open, the slide is posted to the view's message queue
        // instead of run at once.
        private void slideOpenInboxPane(final SlidingPaneLayout slidingMenu, final Map<String, Object> params, final TabDarioActivity activity) {
            if (!slidingMenu.isRightPaneOpen()) {
                slidingMenu.smoothSlideOpenRight();
            } else {
                slidingMenu.post(slidingMenu::smoothSlideOpenRight);
            }
            if (params != null) {
                activity.getNotificationsController().handleAction(params);
            }
        }
    },
    /**
     * Sub-path keys resolve to UriUtilPath constants, while the root's own action is empty.
     */
    UTIL {
        @Override
        public void performAction(final Map<String, Object> params) {
        }

        @Override
        public UriExecutable getUriExecutable(final String key) {
            if (key == null) {
                return this;
            }
            try {
                return Enum.valueOf(UriUtilPath.class, UriUtils.formatKeyString(key));
            } catch (final IllegalArgumentException e) {
                Log.d("DARIO_URI", "There is no defined scenario for <" + this + "/" + key + "> pathKey key");
                return this;
            }
        }
    };

    /**
     * Shared by every root constant, since none overrides it, so a root never reports that it may
     * run ignoring conditions.
     */
    public boolean isExecuteIgnoringConditions() {
        return false;
    }
}
