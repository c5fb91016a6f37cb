/*
 * Callback contract: onResult receives the dialog and OK (0) or CANCEL (1).
 */
package com.cynevia.darioandroid.dialogs;

public interface IAlertDialogResultListener {
    int OK = 0;
    int CANCEL = OK + 1;

    void onResult(final AlertDialogFragment alertDialog, final int result);
}
