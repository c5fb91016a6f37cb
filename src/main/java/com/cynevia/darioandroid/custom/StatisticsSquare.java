/*
 * Stat tile that inflates a layout containing a header, an auto-resizing value, a sub text, a
 * description, a left icon and an optional bottom line. setText fills the four texts in order, and
 * setTextColor tints the same four views. The icon is set as the ImageView's background and read
 * back the same way. A reserved color is stored here and returned on request, but nothing in this
 * class draws with it.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.text.AutoResizeTextView;
import com.cynevia.darioandroid.utils.MathUtils;

public class StatisticsSquare extends RelativeLayout {
	public StatisticsSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StatisticsSquare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private FontTextView mHeader;
	private AutoResizeTextView mValue;
	private FontTextView mSubText;
	private FontTextView mDescription;

	private void init(Context context) {
		inflate(context, R.layout.statistics_square, this);
		findViews();
	}

	private void findViews() {
		mHeader = (FontTextView) findViewById(R.id.stat_squareview_header);
		mValue = (AutoResizeTextView) findViewById(R.id.stat_squareview_value);
		mSubText = (FontTextView) findViewById(R.id.stat_squareview_subtext);
		mDescription = (FontTextView) findViewById(R.id.stat_squareview_description);
	}

	public void setTextHeader(String text) {
		mHeader.setText(text);
		// An empty header has its text size set to 6sp, so the header row takes very little
		// height.
		if (text.length() == 0)
			mHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,6);
	}

	public void setTextValue(String text) {
		// Before each new text the value's size is set back to the base dimension, in pixels, and
		// resizeText runs only after setText, so the resize always works on the current string.
		mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dario_ts19));
		int margins = text.length() * 3;
		float dpText = MathUtils.convertPixelsToDp(margins, getContext());

		mValue.setText(text);
		mValue.resizeText();
	}

	public void setTextSubText(String text) {
		mSubText.setText(text);
	}

	public void setTextDescription(String text) {
		mDescription.setText(text);
	}

	public String getSubText() {
		return mSubText.getText().toString();
	}

	public void setText(String header, String value, String subText,
			String description) {
		setTextHeader(header);
		setTextValue(value);
		setTextSubText(subText);
		setTextDescription(description);
	}

	public void setTextColor(int color) {
		mHeader.setTextColor(color);
		mValue.setTextColor(color);
		mSubText.setTextColor(color);
		mDescription.setTextColor(color);
	}

	/**
	 * Unlike setTextValue, which uses a pixel dimension, this size is taken in SP.
	 */
	public void setValueTextSize(float textSize) {
		mValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	public void setReserverColor(int color) {
		this.mReservedColor = color;
	}

	private int mReservedColor;

	public int getReservedColor() {
		return this.mReservedColor;
	}

	/**
	 * The resource is applied as the background, not the image source, which is why
	 * getDrawableLeft reads getBackground.
	 */
	public void setDrawableLeft(int res) {
		ImageView icon = (ImageView) findViewById(R.id.stat_squareview_image);
		icon.setBackgroundResource(res);
	}

	public Drawable getDrawableLeft() {
		ImageView icon = (ImageView) findViewById(R.id.stat_squareview_image);
		return icon.getBackground();
	}

	/**
	 * The line is looked up on every call and skipped when missing, so layouts without stat_btline
	 * still work.
	 */
	public void setBottomLineColor(int color) {
		View line = findViewById(R.id.stat_btline);
		if (line != null)
			line.setBackgroundColor(color);
	}

	private AsyncTask mTextSizeCorrectionTask;
}
