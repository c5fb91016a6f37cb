/*
 * A row with one icon and two labelled email entries, one for support and one for info. init()
 * inflates contact_us_double_list_item into this vertical LinearLayout and keeps references to its
 * views. The setters then fill the icon, the label texts and the email texts. Email texts go
 * through StringUtils.getUnderlignedString before display. Click listeners are attached to each
 * email view's parent rather than to the text itself.
 */
package com.cynevia.darioandroid.popups.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.StringUtils;

public class ContactUsDoubleItem extends LinearLayout {
    private ImageView iconView;
    private TextView supportLabelView;
    private TextView supportEmailView;
    private TextView infoLabelView;
    private TextView infoEmailView;

    public ContactUsDoubleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated with this view as the root, so the child lookups below search only inside this
        // row.
        inflate(context, R.layout.contact_us_double_list_item, this);
        iconView = (ImageView) findViewById(R.id.contact_us_item_icon);
        supportLabelView = (TextView) findViewById(R.id.contact_us_support_label);
        supportEmailView = (TextView) findViewById(R.id.contact_us_support_email);
        infoLabelView = (TextView) findViewById(R.id.contact_us_info_label);
        infoEmailView = (TextView) findViewById(R.id.contact_us_info_email);
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setSupportEmailText(CharSequence text) {
        supportEmailView.setText(StringUtils.getUnderlignedString(text));
    }

    public void setInfoEmailText(CharSequence text) {
        infoEmailView.setText(StringUtils.getUnderlignedString(text));
    }

    public void setSupportLabelText(String text) {
        supportLabelView.setText(text);
    }

    public void setInfoLabelText(String text) {
        infoLabelView.setText(text);
    }

    public void setSupportEmailClickListener(OnClickListener listener) {
        ((View) supportEmailView.getParent()).setOnClickListener(listener);
    }

    public void setInfoEmailClickListener(OnClickListener listener) {
        ((View) infoEmailView.getParent()).setOnClickListener(listener);
    }
}
