/*
 * Routes every click on its view to the phone login fragment's onReset, which checks and submits
 * the entered number.
 */
package com.lorvivel.sync;

import android.view.View;

final class ApproveClickListener implements View.OnClickListener {
    final PhoneLoginFragment fragment;

    ApproveClickListener(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onReset();
    }
}
