/*
 * Dialog click handler that does nothing; the scheduler it stores is never read here.
 */
package com.lorvivel.sync;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    final ScanScheduler scheduler;

    public NoOpClickListener(ScanScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
