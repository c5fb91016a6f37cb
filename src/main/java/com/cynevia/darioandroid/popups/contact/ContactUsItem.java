/*
 * A single contact row with an icon, a main text and optional top and bottom texts. init()
 * inflates contact_us_list_item into this vertical LinearLayout and keeps references to its views.
 * The main text is always shown after passing through StringUtils.getUnderlignedString. The top
 * and bottom texts are hidden whenever they are null or empty.
 */
package com.cynevia.darioandroid.popups.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.StringUtils;

public class ContactUsItem extends LinearLayout {
    private ImageView iconView;
    private TextView textView;
    private TextView textBottomView;
    private TextView textTopView;

    public ContactUsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.contact_us_list_item, this);
        iconView = (ImageView) findViewById(R.id.contact_us_item_icon);
        textView = (TextView) findViewById(R.id.contact_us_item_text);
        textTopView = (TextView) findViewById(R.id.contact_us_text_top);
        textBottomView = (TextView) findViewById(R.id.contact_us_text_bottom);
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setText(CharSequence text) {
        // Unlike the top and bottom texts, an empty value here does not hide the view. The row
        // itself is hidden by its caller instead.
        textView.setText(StringUtils.getUnderlignedString(text));
    }

    public void setTextTop(CharSequence text) {
        setAdditionalText(textTopView, text);
    }

    public void setTextBottom(CharSequence text) {
        setAdditionalText(textBottomView, text);
    }

    /**
     * The parameter shadows the textView field, so only the view that is passed in is changed.
     */
    private void setAdditionalText(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }
}
