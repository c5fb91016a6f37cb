/*
 * Utility sub-paths of the UTIL root; SEND_LOGS sends the app logs through DarioLogUtils.
 */
package com.cynevia.darioandroid.uri.components.path;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.uri.components.interfaces.UriExecutable;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.Map;

public enum UriUtilPath implements UriExecutable {
    SEND_LOGS {
        @Override
        public void performAction(final Map<String, Object> params) {
            DarioLogUtils.sendLogs();
        }

        @Override
        public boolean isExecuteIgnoringConditions() {
            // True only when there is no main activity and no logged-in user, so in that state log
            // sending can run regardless of conditions.
            return Dario.getInstance().getMainActivityIfAvailable() == null && !DarioUtils.isUserLoggedIn();
        }
    },
}
