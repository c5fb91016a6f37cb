/*
 * Contract for views that can re-run their validation on demand.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

public interface LoginStateCheckable {
    void checkState();
}
