/*
 * Starts the picker screen with a selection mode, an optional cookie and the caller's `AppIntent`
 * copied into the extras.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.dashboard.activity.PickersActivity;

public final class PickersLauncher {
    protected static Class pickersActivity;
    private static PickersLauncher instance;

    /**
     * The target class is set only here, so `launch` depends on `getInstance` having run at least
     * once.
     */
    public static PickersLauncher getInstance() {
        if (instance == null) {
            instance = new PickersLauncher();
            pickersActivity = PickersActivity.class;
        }
        return instance;
    }

    public static void launch(Context ctx, int mode, Consts.PickersCookie cookie, AppIntent originalIntent) {
        Intent pickersIntent = new Intent(ctx, pickersActivity);
        if (cookie != null) {
            // The cookie travels as its enum ordinal, so the receiving side must map it back using
            // the same enum order.
            pickersIntent.putExtra("com.lorvivel.android.PICKERS_COOKIE", cookie.ordinal());
        }
        pickersIntent.putExtra("com.lorvivel.android.PICKERS_SHOW_EDIT", true);
        pickersIntent.putExtra("com.lorvivel.android.PICKERS_SELECTION", mode);
        pickersIntent.putExtra("com.lorvivel.android.EXTRA_MODE", 2);
        originalIntent.writeToIntent(pickersIntent);
        // 268435456 is `FLAG_ACTIVITY_NEW_TASK`, which lets the activity start from a context that
        // is not an activity.
        pickersIntent.setFlags(268435456);
        ctx.startActivity(pickersIntent);
    }
}
