/*
 * Callback interface delivering a single boolean outcome through onResult.
 */
package com.lorvivel.sync;

public interface BooleanCallback {
    public void onResult(final boolean res);
}
