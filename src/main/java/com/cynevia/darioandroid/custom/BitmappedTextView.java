/*
 * A TextView that paints its text with a gradient bitmap shader, draws a translucent black drop
 * shadow beneath it, and shrinks or grows the font so that one line fits the width. Text and size
 * changes only set mNeedsResize. The actual fitting runs in onLayout through resizeText, which
 * clamps the size between the min and max attributes. When even the minimum size is too wide,
 * resizeText cuts the text and appends an ellipsis. Every size change rebuilds the shader, because
 * the gradient bitmap is scaled to the current text size.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.assets.Typefaces;

public class BitmappedTextView extends TextView {
    /**
     * Default lower bound in pixels, used when the min-size attribute is absent.
     */
    public final static float MIN_TEXT_SIZE = 20;
    /**
     * Pixels taken off the available width before the target size is computed, leaving a small
     * margin.
     */
    private static final int CORRECTION_DELTA = 6;
    // Our ellipse string
    private static final String mEllipsis = "...";
    private Paint shadowPaint = new Paint();
    private Rect sbounds = new Rect();
    // Text size that is set from code. This acts as a starting point for resizing
    private float mTextSize;
    private float mMinTextSize;
    private float mMaxTextSize;

    /**
     * Set by text or size changes and cleared once resizeText has checked or adjusted the size.
     * onLayout resizes only while it is set or the layout changed.
     */
    private boolean mNeedsResize = false;

    private OnTextResizeListener mTextResizeListener;
    // Various spacing and scaling values that can get updated
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;

    public BitmappedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmappedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Now read the max/min text size parameters if they exist
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AutoResizeTextView, 0, 0);

        mTextSize = getTextSize();
        // index 1: min text size, index 0: max text size
        mMinTextSize = array.getDimension(1, MIN_TEXT_SIZE);
        // Without a max attribute, the starting text size is the ceiling, so the text can shrink
        // but never grow past its initial size.
        mMaxTextSize = array.getDimension(0, mTextSize);
        array.recycle();

        init();
    }

    public void init() {
        // In the layout editor the shader and gravity are skipped; only the plain TextView is
        // shown.
        if (isInEditMode()) return;
        setGravity(Gravity.CENTER);
        setPaintShader();
    }

    /**
     * Scales the gradient to a square mTextSize pixels wide. CLAMP repeats the edge colours past
     * that square. This must run again after every size change to keep the gradient matched to the
     * glyph height.
     */
    private void setPaintShader() {
        TextPaint paint = getPaint();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradient);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) mTextSize, (int) mTextSize, true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setTextSize(mTextSize);
    }

    /**
     * The requested typeface is ignored. Exactly BOLD selects the bold font and any other style
     * selects the normal one. In edit mode nothing is set.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) return;
        Typeface newType;

        newType = Typefaces.get(getContext(), getResources().getString(R.string.font_trebuchet_normal));
        Typeface bold = Typefaces.get(getContext(), getResources().getString(R.string.font_trebuchet_bold));

        if (style == Typeface.BOLD) {
            super.setTypeface(bold);
        } else {
            super.setTypeface(newType);
        }
    }

    /**
     * Measures the current text into sbounds so onDraw can centre the shadow horizontally.
     */
    private void initDimentions() {
        Paint textPaint = getPaint();
        textPaint.getTextBounds(getText().toString(), 0, getText().length(), sbounds);
    }

    /**
     * The shadow is drawn before super.onDraw so that it sits underneath. It is horizontally
     * centred from the measured bounds, offset 1dp right and 1dp up. Its baseline is (height +
     * textSize) / 2.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        constructShadowPaint(shadowPaint);
        initDimentions();
        canvas.drawText(getText().toString(), (getWidth() - sbounds.width()) / 2 + MathUtils.convertDpToPixel(1, getContext()), (getHeight() + getPaint().getTextSize()) / 2 - MathUtils.convertDpToPixel(1, getContext()), shadowPaint);
        super.onDraw(canvas);
    }

    private void constructShadowPaint(Paint paint) {
        Paint other = getPaint();

        paint.setTypeface(other.getTypeface());
        paint.setColor(Color.BLACK);
        // An alpha of 100 out of 255 makes the black shadow roughly 40% opaque.
        paint.setAlpha(100);
        paint.setTextSize(other.getTextSize());
        paint.setTextAlign(other.getTextAlign());
        paint.setStyle(other.getStyle());
    }

    /**
     * Only marks the view for resizing. The new size is worked out at the next layout pass.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        mNeedsResize = true;
    }

    /*
     * If the text view size changed, set the force resize flag to true
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    /**
     * mTextSize is kept in pixels from getTextSize, so setPaintShader and later resizes start from
     * the size actually applied.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        mTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }

    /**
     * The last spacing values are remembered so resizeText can apply them again after changing the
     * size.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The limits are the inner box without compound padding, i.e. the space the text really
        // has.
        if (changed || mNeedsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Resize the font so the text fits in the given width
     */
    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text or if mTextSize has not been initialized
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || mTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = getPaint();

        // Get the required text width
        float textWidth = textPaint.measureText(text, 0, text.length());

        // Store the current text size
        float oldTextSize = textPaint.getTextSize();

        // Text size at which the text would fill the available width
        float targetTextSize = (width - CORRECTION_DELTA) * oldTextSize / textWidth;

        if ((textWidth <= width) && targetTextSize >= mMinTextSize && targetTextSize <= mMaxTextSize) {
            mNeedsResize = false;
            return;
        } else {
            targetTextSize = Math.min(targetTextSize, mMaxTextSize);
        }

        // Example: text measuring 900 at size 40 in width 300 gives a target of 294 * 40 / 900 ≈
        // 13.1. That is below a min of 20, so the size is clamped to 20 and the text is truncated.
        if (targetTextSize < mMinTextSize) {
            targetTextSize = mMinTextSize;
            int fit = 0;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            TextPaint paint = getPaint();
            paint.setTextSize(targetTextSize);
            // Drops one trailing character per step until the prefix fits. The loop always ends,
            // because the empty prefix measures 0 and width is positive.
            while (paint.measureText(text, 0, text.length() - fit) > width) {
                fit++;
            }
            // The ellipsis takes the place of three more characters. If 5 characters had to go
            // from a 20-character string, the first 12 are kept and "..." is appended.
            text = text.subSequence(0, Math.max(0, text.length() - fit - mEllipsis.length())) + mEllipsis;
            // setText calls onTextChanged, which sets mNeedsResize again. The reset at the end of
            // this method clears it, so the truncated text does not trigger another resize pass
            // straight away.
            setText(text);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            TextPaint paint = getPaint();
            paint.setTextSize(targetTextSize);
        }

        // The setTextSize calls above updated mTextSize, so the gradient is rebuilt for the new
        // size.
        setPaintShader();
        // Some devices try to auto adjust line spacing, so force default line
        // spacing
        setLineSpacing(mSpacingAdd, mSpacingMult);

        // Called only if a listener was set. It receives the size before and after this pass.
        if (mTextResizeListener != null) {
            mTextResizeListener
                    .onTextResize(this, oldTextSize, targetTextSize);
        }

        mNeedsResize = false;
    }

    /**
     * Callback for size changes made by resizeText, with the old and new sizes in pixels.
     */
    public interface OnTextResizeListener {
        public void onTextResize(TextView textView, float oldSize, float newSize);
    }
}
