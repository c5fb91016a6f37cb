/*
 * Extends the app-id intent payload with a list of capability strings. writeToIntent puts the app
 * id first, through the superclass, and then the list as a string ArrayList extra.
 */
package com.lorvivel.sync;

import android.content.Intent;

import java.util.ArrayList;

public final class CapabilitiesIntent extends AppIntent
{
    private ArrayList<String> capabilities;

    public CapabilitiesIntent(String applicationId, ArrayList<String> caps) {
        super(applicationId);
        capabilities = caps;
    }

    @Override
    public final void writeToIntent(Intent intent) {
        super.writeToIntent(intent);
        intent.putStringArrayListExtra("com.lorvivel.android.EXTRA_CAPABILITIES", capabilities);
    }
}
