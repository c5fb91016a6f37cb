/*
 * Compound row for a developer-options screen: it inflates dev_options_item into itself and
 * exposes its title, editable value field and save and default buttons. Values go in as any object
 * through String.valueOf and come back as raw text, so callers parse and validate them.
 */
package com.cynevia.darioandroid._devmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class DevOptionsItemView extends RelativeLayout {

    private EditText valueView;
    private TextView titleView;
    private View saveButton;
    private View defaultButton;

    public DevOptionsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }


    private void init(Context context) {
        // inflate attaches the layout to this view, so the findViewById calls below search the
        // inflated children and must run after it.
        inflate(context, R.layout.dev_options_item, this);

        titleView = (TextView) findViewById(R.id.dev_setting_title);
        valueView = (EditText) findViewById(R.id.dev_setting_edit_text);
        saveButton = findViewById(R.id.dev_setting_save);
        defaultButton = findViewById(R.id.dev_setting_default);

    }

    public void setSaveButtonClickListener(OnClickListener listener) {
        saveButton.setOnClickListener(listener);
    }

    public void setDefaultButtonClickListener(OnClickListener listener) {
        defaultButton.setOnClickListener(listener);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setValue(Object value) {
        // String.valueOf turns a null value into the text "null".
        valueView.setText(String.valueOf(value));
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setValueEnabled(boolean enabled) {
        valueView.setEnabled(enabled);
    }
}
