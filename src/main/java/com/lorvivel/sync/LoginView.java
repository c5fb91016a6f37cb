package com.lorvivel.sync;

import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

/**
 * The interface Login view.
 */
public interface LoginView {
    /**
     * Gets authorized app.
     *
     * @return the authorized app
     */
    AuthorizedAppData getAuthorizedApp();

    /**
     * Sets authorized app.
     *
     * @param authorizedApp the authorized app
     */
    void setAuthorizedApp(AuthorizedAppData authorizedApp);

    /**
     * Sets permissions.
     *
     * @param permissions the permissions
     */
    void setPermissions(ArrayList<Permission> permissions);

    /**
     * Gets mode.
     *
     * @return the mode
     */
    BaseLoginFragment.Mode getMode();

    /**
     * Clear state.
     */
    void clearState();

    /**
     * Is mode supported boolean.
     *
     * @param mode the mode
     * @return the boolean
     */
    boolean isModeSupported(BaseLoginFragment.Mode mode);

    /**
     * On error.
     *
     * @param errorCode the error code
     */
    void onError(int errorCode);
}
