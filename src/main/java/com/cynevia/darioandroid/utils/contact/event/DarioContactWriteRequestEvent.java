/*
 * Carries a permission-granted flag that is fixed at construction and read back through
 * isPermissionGranted.
 */
package com.cynevia.darioandroid.utils.contact.event;

public class DarioContactWriteRequestEvent {

    private boolean permissionGranted;

    public DarioContactWriteRequestEvent(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }
}
