package com.lorvivel.resources.authentication;

/**
 * Where an anonymous authentication stands.
 */
public enum AuthenticationState {
    NotAuthenticated,
    AccessTokenRequested,
    FailedReceivingAccessToken,
    AuthenticatedAnonymously,
    Authenticated
}
