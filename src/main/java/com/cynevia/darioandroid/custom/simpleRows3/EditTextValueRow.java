/*
 * A FrameLayout wrapping an inflated row with an editable value field, an info title, an arrow
 * image and a separator. Most methods forward directly to the edit field. Callers can set the
 * hint, the input type and text watchers, and read the typed text either as a String or as the
 * live Editable.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontEditText;
import com.cynevia.darioandroid.custom.FontTextView;

public class EditTextValueRow extends FrameLayout
{
	private RelativeLayout mRootLayout;
	private FontEditText mValue;
	private FontTextView mInfo;
	private ImageView mArrow;
	private LayoutInflater mInflater;

	public EditTextValueRow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public EditTextValueRow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the root's layout_ attributes are dropped, and addView below gives it
		// the frame's default layout parameters.
		mRootLayout = (RelativeLayout) mInflater.inflate(
				R.layout.edit_text_value_row_layout3,
				null);
		mValue = (FontEditText) mRootLayout.findViewById(R.id.value);
        mInfo = (FontTextView) mRootLayout.findViewById(R.id.info_title);
		mArrow = (ImageView) mRootLayout.findViewById(R.id.arrow);
		addView(mRootLayout);
	}

	public void setValue(String value)
	{
		mValue.setText(value);
		if (value != null &&!value.equals("-") && !value.equals("select"))
		{

		}
	}
    public String getValue()
    {
        // Returns a snapshot String. getText() instead returns the Editable itself, which keeps
        // changing as the user types.
        return mValue.getText().toString();
    }

	public void setInfo(String info)
	{
		mInfo.setText(info);
	}

	public void setImageResource(int ResId)
	{
		mArrow.setImageResource(ResId);
	}

	/**
	 * Watchers are attached to the edit field, so they fire both for user typing and for setValue
	 * calls.
	 */
	public void addTextChangedListener(TextWatcher watcher)
	{
		mValue.addTextChangedListener(watcher);
	}

    public Editable getText(){
        return mValue.getText();
    }

    public void setHint(String hint){
        mValue.setHint(hint);
    }

    /**
     * Replaces the field's current input type, which also decides the keyboard the field requests.
     */
    public void setInputType(int inputType){
        mValue.setInputType(inputType);
    }

    public void hideSeparator(){
        // findViewById searches this frame including the inflated row, and throws
        // NullPointerException if the layout has no separator id.
        findViewById(R.id.separator).setVisibility(View.GONE);
    }


}
