/*
 * Builds a collapsible row: a TextValueRow header sits above a drop-down container, and a single
 * tap on this view toggles the container between VISIBLE and GONE. Touches reach a gesture
 * detector through onTouchEvent only while the view is enabled. showDropDown and hideDropDown
 * change visibility first and then notify their optional listeners. Callers fill the drop-down
 * with addViewToDropDownContainer, and several setters forward to the header row. Subclasses
 * customise construction by overriding init, getTextValueRow and needToHideImage, all of which run
 * inside the constructor.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.utils.MathUtils;

public class TextRowWithDropDown extends FrameLayout {

    protected LinearLayout mRootLayout;
    protected LinearLayoutWithAllTouchListener mDropDownContainer;
    protected LayoutInflater mInflater;
    private TextValueRow mTextValueRow;
    protected IDropDownShownListener mDropDownShownListener;
    protected IDropDownHideListener mDropDownHideListener;

    /**
     * Created right after init in the constructor, so it exists before any touch can arrive.
     */
    private GestureDetectorCompat mGestureDetector;

    public TextRowWithDropDown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextRowWithDropDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initDetector(context);
    }

    private void initDetector(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {
            // Returning true makes onTouchEvent claim the ACTION_DOWN, which keeps the rest of the
            // gesture, and so the tap, coming to this view.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            // The tap point is in this view's coordinates and the drawing rect covers its visible
            // area, so a release outside the bounds is ignored. A VISIBLE container is hidden and
            // a GONE one is shown. An INVISIBLE one is left as is, yet the tap is still consumed.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                getDrawingRect(rect);

                if (rect.contains((int)e.getX(), (int)e.getY())) {
                    switch (mDropDownContainer.getVisibility()) {
                        case VISIBLE:
                            hideDropDown();
                            break;
                        case GONE:
                            showDropDown();
                            break;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Appends at the end, since the index equals the current child count. For example, with two
     * children the view lands at index 2.
     */
    public void addViewToDropDownContainer(View view) {
        mDropDownContainer.addView(view, mDropDownContainer.getChildCount());
    }

    public void addViewToDropDownContainer(View view, LinearLayout.LayoutParams parameters) {
        mDropDownContainer.addView(view, mDropDownContainer.getChildCount(), parameters);
    }

    public void setDropDownShownListener(IDropDownShownListener listener) {
        mDropDownShownListener = listener;
    }

    public void setDropDownHideListener(IDropDownHideListener listener) {
        mDropDownHideListener = listener;
    }

    public void setValue(String value) {
        mTextValueRow.setValue(value);
    }

    public void setInfoLabelText(String text) {
        mTextValueRow.setInfo(text);
    }

    /**
     * Visibility changes before the listener runs, so isDropdownContainerShown already returns
     * true inside the callback, even if the container was visible already.
     */
    protected void showDropDown() {
        mDropDownContainer.setVisibility(VISIBLE);
        if (mDropDownShownListener != null) {
            mDropDownShownListener.handleDropDownShownAction();
        }
    }

    /**
     * The listener runs after the container is GONE, even when it was already hidden.
     */
    public void hideDropDown() {
        mDropDownContainer.setVisibility(GONE);
        if (mDropDownHideListener != null) {
            mDropDownHideListener.handleDropDownHideAction();
        }
    }

    public boolean isDropdownContainerShown() {
        return (mDropDownContainer.getVisibility() == VISIBLE);
    }

    /**
     * Returns false at once when disabled, so the detector sees no events and the parent can
     * handle the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && mGestureDetector.onTouchEvent(event);
    }

    /**
     * Runs from the constructor, before initDetector. The root is inflated without a parent and
     * attached last. The header is inserted at index 0 so it stays above the drop-down container,
     * with a fixed height of 54 dp converted to pixels and rounded to an int.
     */
    protected void init(Context context) {
        mInflater = LayoutInflater.from(getContext());
        mRootLayout = (LinearLayout) mInflater.inflate(R.layout.text_row_with_dropdown_switcher_layout, null);
        mDropDownContainer = (LinearLayoutWithAllTouchListener) mRootLayout.findViewById(R.id.row_dropdown_container);
        mTextValueRow = getTextValueRow(context);

        mRootLayout.addView(mTextValueRow, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(MathUtils.convertDpToPixel(54.0F, context))));

        // The arrow is set to GONE because TextValueRow passes visibility through unchanged. An
        // override returning false keeps the arrow.
        if (needToHideImage()) {
            mTextValueRow.setImageVisibility(GONE);
        }

        addView(mRootLayout);
    }

    /**
     * Factory hook for a custom header. It runs during construction, before a subclass's own
     * fields are initialised.
     */
    protected TextValueRow getTextValueRow(Context context) {
        return new TextValueRow(context);
    }

    /**
     * The null check covers subclasses such as ValueObjectRowWithDropDown, whose init never
     * assigns mTextValueRow.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mTextValueRow != null) {
            mTextValueRow.setEnabled(enabled);
        }
    }

    /**
     * The header only stores these colours and applies them on its next setEnabled call.
     */
    public void setStateTextColors(int colorEnabled, int colorDisabled) {
        mTextValueRow.setStateTextColors(colorEnabled, colorDisabled);
    }

    public void setImageResource(int newIconDecrwiptor) {
        mTextValueRow.setImageResource(newIconDecrwiptor);
    }

    public void hideSeparator() {
        mTextValueRow.hideSeparator();
    }

    public void showSeparator() {
        mTextValueRow.showSeparator();
    }

    /**
     * Requires the inflated root to have a LayoutTransition, because getLayoutTransition returns
     * null otherwise.
     */
    public void setLayoutTransitionListener(LayoutTransition.TransitionListener listener) {
        mRootLayout.getLayoutTransition().addTransitionListener(listener);
    }

    protected boolean needToHideImage() {
        return true;
    }

    public void setDropDownAllTouchListener(LinearLayoutWithAllTouchListener.AllTouchListener listener) {
        mDropDownContainer.setAllTouchListener(listener);
    }

    public interface IDropDownShownListener {
        void handleDropDownShownAction();
    }

    public interface IDropDownHideListener {
        void handleDropDownHideAction();
    }
}
