package com.lorvivel.resources.authentication;

/**
 * Told each time the anonymous authentication changes state.
 */
public interface AnonymousAuthenticationStateListener {

    void onStateChanged(AuthenticationState state);
}
