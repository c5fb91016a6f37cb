/*
 * Contract for asking for runtime permissions and for running a task once the given permissions
 * are granted.
 */
package com.cynevia.darioandroid.utils.permission;

public interface IPermissionsChecker {

    void requestMandatoryPermissions();

    void requestPermissionsIfNecessary(String... permissions);

    void performTaskOnPermissionsGranted(SuccessCallback taskToPerform, String... permissions);

}
