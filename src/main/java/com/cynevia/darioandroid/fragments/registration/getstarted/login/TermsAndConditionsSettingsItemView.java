/*
 * Collapsing row that shows the terms-of-use agreement message followed by a link label. init
 * inflates the row layout into this view and keeps the message field, and updateLabels fills it
 * from localized strings.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.CollapsingItem;
import com.cynevia.darioandroid.resource.DarioResources;

public class TermsAndConditionsSettingsItemView extends CollapsingItem {

    private TextView mLinkTextView;

    public TermsAndConditionsSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.get_started_terms_and_conditions_row, this);
        mLinkTextView = (TextView) findViewById(R.id.get_started_terms_of_use_message_field);
    }

    public void updateLabels(DarioResources res) {
        final String msg = res.getString("SUCTermsAgreeNewLabel");
        final String linkValueLabel = res.getString("SignUpTermsOfUse");

        // Wrapping the label in an anchor with an empty href makes Html.fromHtml style it as a
        // link. The message and label are joined into the markup as they are, so any HTML
        // characters in them are read as markup.
        mLinkTextView.setText(Html.fromHtml(msg + " <a href=\"\">" + linkValueLabel + "</a>"));
    }
}
