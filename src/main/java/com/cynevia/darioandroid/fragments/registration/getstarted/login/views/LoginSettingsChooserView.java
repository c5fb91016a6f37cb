/*
 * Shows a collapsible row with a label, a chosen value and an arrow, used for picking from a list.
 * init inflates its layout and caches the three child views that the setters and the getter work
 * on.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class LoginSettingsChooserView extends CollapsingItem
{
    private TextView mLabelView;
    private TextView mValueView;
    private View mArrowView;

    public LoginSettingsChooserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init(Context context)
    {
        inflate(context, R.layout.get_started_login_settings_choose_item_layout, this) ;

        this.mLabelView = findViewById(R.id.get_started_login_settings_value_label);
        this.mValueView = findViewById(R.id.get_started_login_settings_value_field);
        this.mArrowView = findViewById(R.id.get_started_choose_value_arrow_view);
    }

    public void setValueText(String text)
    {
        mValueView.setText(text);
    }

    public void setLabelText(String text)
    {
        mLabelView.setText(text);
    }

    public String getValueText()
    {
        // Returns the displayed text, which may be the resource display value rather than a key.
        return mValueView.getText().toString();
    }

    public void setArrowVisibilityState(boolean isVisible)
    {
        // Hands the arrow, its target visibility and 150 to DarioAnimationUtils rather than
        // setting the visibility directly.
        DarioAnimationUtils.changeViewVisibilityState(mArrowView, isVisible, 150);
    }
}
