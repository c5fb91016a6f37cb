/*
 * An email-recipient field that reuses NameEditTextView behavior with its own layout and forces
 * the clear-button visibility check as soon as it is constructed.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public class ShareRecipientsEditTextView extends NameEditTextView {

    public ShareRecipientsEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkClearButtonVisibilityForced();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.logbook_share_recipients_edit_field;
    }
}
