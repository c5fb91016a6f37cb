/*
 * Lets callers attach and detach click listeners one at a time.
 */
package com.cynevia.darioandroid.custom.base;

import android.view.View;

interface MultiClickView {
    void addOnClickListener(View.OnClickListener l);
    void removeOnClickListener(View.OnClickListener l);
}
