/*
 * A SettingsTextValueRow variant whose only change is the layout resource returned by getLayout().
 * Both constructors pass their arguments straight to the parent.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;

public class DiabetesSettingsTextValueRow extends SettingsTextValueRow
{

	public DiabetesSettingsTextValueRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DiabetesSettingsTextValueRow(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.diabetes_settings_menu_item_layout3;
	}
}
