/*
 * A FrameLayout holding one inflated row with a colored left line, an info title, a value and a
 * units label, each set through its own setter. The row is inflated without a parent and then
 * added with a fixed height of 54 dp converted to pixels. Its height therefore comes from code,
 * not from the layout file.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.utils.MathUtils;

public class DoubleTextValueColoredRow extends FrameLayout
{

	private View mColoredLine;
	private FontTextView mInfo;
    private FontTextView mUnits;
    private FontTextView mValue;

	/**
	 * Passing a null AttributeSet lets the row be built from code as well as from XML.
	 */
	public DoubleTextValueColoredRow(Context context)
	{
		this(context, null);
	}

	public DoubleTextValueColoredRow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DoubleTextValueColoredRow(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout_ attributes of the inflated root are ignored, so the
		// addView call below supplies the width and height instead.
		RelativeLayout v = (RelativeLayout) inflater.inflate(
				R.layout.diabetes_profile_input_item_layout3, null);
		mInfo = (FontTextView) v.findViewById(R.id.info_title);
        mValue = (FontTextView) v.findViewById(R.id.value);
        mUnits = (FontTextView) v.findViewById(R.id.units);
		mColoredLine = v.findViewById(R.id.left_color_line);
		// Width matches the parent, and the height is 54 dp rounded to the nearest whole pixel.
		addView(
				v,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math
						.round(MathUtils.convertDpToPixel(54, context))));
	}

	/**
	 * Only the left line's background changes; the text colors keep the values from the layout.
	 */
	public void setColor(int color)
	{
		mColoredLine.setBackgroundColor(color);
	}

	public void setValue(String value)
	{
		mValue.setText(value);
	}

    public void setUnits(String value)
    {
        mUnits.setText(value);
    }

	public void setInfo(String info)
	{
		mInfo.setText(info);
	}


}
