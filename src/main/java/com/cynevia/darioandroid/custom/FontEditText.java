/*
 * An AppCompatEditText whose setTypeface swaps any requested face for the bundled Trebuchet bold
 * or normal face, picking bold only when the style is exactly BOLD.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.assets.Typefaces;

public class FontEditText extends AppCompatEditText {
	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontEditText(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// The layout editor keeps the requested face, so the preview still renders.
		if (isInEditMode()) {
			super.setTypeface(tf, style);
			
		} else {
			Context context = getContext();
			super.setTypeface(Typefaces.get(context,
					context.getString(style == Typeface.BOLD ? R.string.font_trebuchet_bold : R.string.font_trebuchet_normal)));
		}
	  }

}
