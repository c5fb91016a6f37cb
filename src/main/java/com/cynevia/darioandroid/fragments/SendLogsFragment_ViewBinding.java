/*
 * Binds SendLogsFragment's title and description views from a source view and attaches a debounced
 * click on the description view that calls sendLogs. unbind clears both fields and detaches that
 * listener, and it may be called only once.
 */
package com.cynevia.darioandroid.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public final class SendLogsFragment_ViewBinding implements Unbinder {
    private SendLogsFragment target;

    private View view2131362876;

    @UiThread
    public SendLogsFragment_ViewBinding(final SendLogsFragment target, View source) {
        this.target = target;

        View view;
        target.mSendMailTitle = Utils.findRequiredViewAsType(source, R.id.send_mail_title, "field 'mSendMailTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.send_mail_description, "field 'mSendMailDescription' and " +
                "method 'sendLogs'");
        target.mSendMailDescription = Utils.castView(view, R.id.send_mail_description, "field " +
                "'mSendMailDescription'", FontTextView.class);
        // The clicked view is kept so unbind can remove its listener.
        view2131362876 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.sendLogs();
            }
        });
    }

    @Override
    public void unbind() {
        SendLogsFragment target = this.target;
        // A second call finds target already null and throws, so this binding cannot be reused
        // after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSendMailTitle = null;
        target.mSendMailDescription = null;

        view2131362876.setOnClickListener(null);
        view2131362876 = null;
    }
}
