/*
 * Opens the terms page in a browser through an ACTION_VIEW intent each time its view is clicked.
 */
package com.lorvivel.sync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class TermsClickListener implements View.OnClickListener {
    final PhoneLoginFragment fragment;

    TermsClickListener(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CallTracer.trace();
        fragment.getActivity();

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/terms.html"));
        // The fragment must be attached, because getActivity is used to start the browser.
        fragment.getActivity().startActivity(browserIntent);
    }
}
