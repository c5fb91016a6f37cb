/*
 * Exposes the activity operations a host must supply: starting an activity for a result and
 * returning its tab activity.
 */
package com.cynevia.darioandroid.fragments.goal.tresholds;

import android.content.Intent;

import com.cynevia.darioandroid.TabDarioActivity;

public interface ActivityActionsProvider {
    public void startActivityForResult(Intent intent, int requestCode);
    public TabDarioActivity getTabActivity();
}
