/*
 * A segmented toggle: a row of text buttons split by thin separator views, with one shared
 * highlight view drawn behind the selected button. setButtonsCount builds the buttons and
 * separators, so it has to run before names, images, selection or clicks are applied, and the
 * height, width and text-colour settings only reach buttons built after them. onClick swaps the
 * selection, and setSelectView reshapes and places the highlight and hides the separators next to
 * the selected button so the highlight reads as one piece. onLayout then pins the highlight to
 * that button, and each change is reported by index to an OnMultiButtonSelectListener.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiButtonSwitcher extends RelativeLayout implements View.OnClickListener {

    private LinearLayout mTextsLayout;
    private LinearLayout mImagesLayout;
    private List<View> mImages;
    private View mSelectedBackground;

    private int mHeight;
    private int mSelectedHeight;
    private int mWidth;
    private int mSeparatorWidth;

    private ArrayList<FontTextView> mButtons;
    private ArrayList<View> mSeparators;
    private View mSelectedView;
    /**
     * Two slots for the separators hidden around the selection: a middle button uses both, an end
     * button one. showHiddenSeparators makes them visible again and empties the slots.
     */
    private View[] mHiddenSeparators;

    private float mTextSize;
    private ColorStateList mTextColor;

    private boolean mIsDeselectable;
    private boolean mIsWhiteType;
    private boolean mIsOldStyle;

    private OnMultiButtonSelectListener mListener;

    @Override
    public void onClick(View view) {
        // Clicking the selected button again deselects it only when mIsDeselectable is set;
        // otherwise the click is ignored and the listener hears nothing.
        if (view.equals(mSelectedView)) {
            if (!mIsDeselectable) return;
            mSelectedView = null;
            setSelectView(false, view);
            mSelectedBackground.setVisibility(View.GONE);
            showHiddenSeparators();
            if (mListener != null) mListener.onMultiButtonDeselect();
        } else {
            setSelectView(true, view);
            // Clearing the old button after selecting the new one is harmless, because
            // setSelectView(false, ...) only resets the selected flag and leaves the highlight and
            // hidden separators just set for the new button.
            if (mSelectedView != null) {
                setSelectView(false, mSelectedView);
            }

            mSelectedView = view;

            if (mListener != null) {
                // The reported number is the button's position in mButtons, so the third button
                // reports 2.
                mListener.onMultiButtonSelect(mButtons.indexOf(view));
            }
        }
    }

    /**
     * With selected false this only clears the view's selected state; callers hide the highlight
     * and restore separators themselves. With true it first restores the separators hidden for the
     * previous selection, then picks the end-cap or middle background.
     */
    private void setSelectView(boolean selected, View view) {
        view.setSelected(selected);

        int index = mButtons.indexOf(view);
        if (selected) {
            showHiddenSeparators();
            if (index == 0) {
                mSelectedBackground.setBackgroundResource(getLeftBackgroundResource());
                // Separator i sits between buttons i and i+1, so button k borders separators k-1
                // and k. With three buttons, selecting button 1 hides separators 0 and 1. With a
                // single button there are no separators and nothing is hidden.
                if (!mSeparators.isEmpty()) mHiddenSeparators[0] = mSeparators.get(0);
            } else if (index == mButtons.size() - 1) {
                mSelectedBackground.setBackgroundResource(getRightBackgroundResource());
                mHiddenSeparators[0] = mSeparators.get(mSeparators.size() - 1);
            } else {
                mSelectedBackground.setBackgroundResource(getCenterBackgroundResource());
                mHiddenSeparators[0] = mSeparators.get(index - 1);
                mHiddenSeparators[1] = mSeparators.get(index);
            }
            mSelectedBackground.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSelectedBackground.getLayoutParams();
            // Width is 0 before the first layout pass, so the margins are set only once the button
            // has been measured; onLayout places the highlight either way.
            if (view.getWidth() != 0) {
                params.leftMargin = view.getLeft();
                params.width = view.getWidth();
            }
            this.requestLayout();
            if (mHiddenSeparators[0] != null) {
                mHiddenSeparators[0].setVisibility(View.INVISIBLE);
            }
            if (mHiddenSeparators[1] != null) {
                mHiddenSeparators[1].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Old style uses one flat colour for every position; otherwise the white or default drawable
     * for the position is used.
     */
    private int getLeftBackgroundResource() {
        if (mIsOldStyle) {
            return R.color.dario_b9;
        }
        return !mIsWhiteType ? R.drawable.toggle_btn_left_selected : R.drawable.left_tab_selected;
    }

    private int getCenterBackgroundResource() {
        if (mIsOldStyle) {
            return R.color.dario_b9;
        }
        return !mIsWhiteType ? R.drawable.toggle_btn_selected : R.drawable.mid_tab_selected;
    }

    private int getRightBackgroundResource() {
        if (mIsOldStyle) {
            return R.color.dario_b9;
        }
        return !mIsWhiteType ? R.drawable.toggle_btn_right_selected : R.drawable.right_tab_selected;
    }

    private void showHiddenSeparators() {
        if (mHiddenSeparators[0] != null) {
            mHiddenSeparators[0].setVisibility(View.VISIBLE);
            mHiddenSeparators[0] = null;
        }
        if (mHiddenSeparators[1] != null) {
            mHiddenSeparators[1].setVisibility(View.VISIBLE);
            mHiddenSeparators[1] = null;
        }
    }

    /**
     * Background and highlight height change at once, but the text colour only reaches buttons
     * created later.
     */
    public void setOldStyle(boolean isOldStyle) {
        mIsOldStyle = isOldStyle;
        if (mIsOldStyle) {
            mTextColor = getResources().getColorStateList(R.color.multi_button_text_selector_old);
            setBackgroundResource(R.color.dario_b15);
            mSelectedHeight = Math.round(MathUtils.convertDpToPixel(30f, getContext()));
        } else {
            mTextColor = getResources().getColorStateList(R.color.multi_button_text_selector);
            setBackgroundResource(R.color.dario_b20);
            mSelectedHeight = Math.round(MathUtils.convertDpToPixel(35f, getContext()));
        }
    }

    public MultiButtonSwitcher(Context context) {
        this(context, null);
    }

    public MultiButtonSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiButtonSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Clipping is turned off so the highlight, which gets a negative top when mSelectedHeight
     * exceeds mHeight, can draw outside the row.
     */
    private void init(Context context) {
        mHiddenSeparators = new View[2];
        inflate(context, R.layout.multi_button_switcher_layout, this);

        mTextsLayout = (LinearLayout) findViewById(R.id.button_texts);
        mImagesLayout = (LinearLayout) findViewById(R.id.button_images);

        mSelectedBackground = findViewById(R.id.buttons_background);
        mSelectedBackground.setVisibility(View.GONE);

        mTextsLayout.setGravity(Gravity.CENTER_VERTICAL);

        setBackgroundResource(R.color.dario_b20);

        setClipChildren(false);
        setClipToPadding(false);

        mHeight = Math.round(MathUtils.convertDpToPixel(30f, context));
        mWidth = 0;
        // By default the row is 30dp high and the highlight 35dp, so the highlight sticks out
        // above the row.
        mSelectedHeight = Math.round(MathUtils.convertDpToPixel(35f, context));

        mSeparatorWidth = Math.round(MathUtils.convertDpToPixel(1f, context));

        mTextSize = getResources().getDimension(R.dimen.dario_ts6);

        mTextColor = getResources().getColorStateList(R.color.multi_button_text_selector);

        mIsDeselectable = true;
    }

    public void setOnMultiButtonClickListener(OnMultiButtonSelectListener listener) {
        mListener = listener;
    }

    /**
     * A count of 0 is ignored and the current buttons stay. A count n gives n buttons and n-1
     * separators interleaved, so 3 gives button, separator, button, separator, button.
     */
    public void setButtonsCount(int count) {
        if (count == 0) return;

        mTextsLayout.removeAllViews();
        mSelectedView = null;

        mButtons = new ArrayList<>();
        mSeparators = new ArrayList<>();

        mButtons.add(addButton());
        for (int i = 1; i < count; ++i) {
            mSeparators.add(addSeparator());
            mButtons.add(addButton());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The highlight's left edge and width follow the selected button. Its top is half the
        // height difference, so a 60px row and a 70px highlight give a top of -5.
        super.onLayout(changed, left, top, right, bottom);

        if (mSelectedView != null) {
            mSelectedBackground.layout(mSelectedView.getLeft(), (mHeight - mSelectedHeight) / 2,
                    mSelectedView.getLeft() + mSelectedView.getMeasuredWidth(), mSelectedHeight);
        }
    }

    /**
     * names needs at least one entry per button; extra entries are ignored.
     */
    public void setButtonNames(ArrayList<String> names) {
        for (int i = 0; i < mButtons.size(); ++i) {
            mButtons.get(i).setText(names.get(i));
        }
    }

    /**
     * Images from an earlier call are removed first. At most one image per button is added, each
     * followed by a zero-size spacer with weight 1 so the images spread across the row. Spacers
     * are kept in mImages too, so the next call removes them as well.
     */
    public void setButtonImages(int[] imageResIds) {
        if (mImages != null) {
            for (View image : mImages) {
                mImagesLayout.removeView(image);
            }
        }

        int count = Math.min(imageResIds.length, mButtons.size());
        mImages = new ArrayList<View>(count);
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.data_entry_insulin_tab_button_image_left_margin);

        for (int i = 0; i < count; ++i) {
            ImageView image = new ImageView(getContext());
            image.setPadding(leftMargin, 0, 0, 0);
            image.setImageResource(imageResIds[i]);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            mImagesLayout.addView(image, imageParams);
            mImages.add(image);

            View space = new View(getContext());
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, 0, 1.0f);

            mImagesLayout.addView(space, spaceParams);
            mImages.add(space);
        }
    }

    private FontTextView addButton() {
        FontTextView button = new FontTextView(getContext());
        // A new view has no layout params yet, so the first branch is the usual one. Width 0 with
        // weight 1 shares the row equally; a set mWidth gives each button a fixed width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        if (params == null) {
            if (mWidth == 0) {
                params = new LinearLayout.LayoutParams(0, mHeight, 1.0f);
            } else {
                params = new LinearLayout.LayoutParams(mWidth, mHeight);
            }
        } else {
            params.width = mWidth;
            params.height = mHeight;
            if (mWidth == 0) {
                params.weight = 1.0f;
            }
        }

        button.setOnClickListener(this);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        button.setIncludeFontPadding(false);
        button.setTextColor(mTextColor);
        button.setGravity(Gravity.CENTER);

        mTextsLayout.addView(button, params);

        return button;
    }

    private View addSeparator() {
        View separator = new View(getContext());
        separator.setBackgroundResource(R.color.dario_b2);
        LayoutParams params = (LayoutParams) separator.getLayoutParams();
        if (params == null) {
            // Separators are mSeparatorWidth (1dp) wide and the same height as the row.
            params = new LayoutParams(mSeparatorWidth, mHeight);
        } else {
            params.width = mSeparatorWidth;
            params.height = mHeight;
        }

        mTextsLayout.addView(separator, params);

        return separator;
    }

    /**
     * Besides setting the flag, this selects the first button when nothing is selected, without
     * calling the listener.
     */
    public void setDeselectable(boolean deselectable) {
        setIsDeselectable(deselectable);
        if(mSelectedView == null && mButtons != null && mButtons.size() != 0){
            mSelectedView = mButtons.get(0);
            setSelectView(true, mSelectedView);
        }
    }

    public void setIsDeselectable(boolean isDeselectable) {
        mIsDeselectable = isDeselectable;
    }

    /**
     * Does nothing when selections can't be cleared, and never calls the listener.
     */
    public void deselectAllViews() {
        if (mIsDeselectable && mSelectedView != null) {
            setSelectView(false, mSelectedView);
            mSelectedBackground.setVisibility(View.GONE);
            showHiddenSeparators();
        }
    }

    public int getSelectedViewNumber() {
        // Returns -1 when nothing is selected, since null is not in the list.
        return mButtons.lastIndexOf(mSelectedView);
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Ignores mIsDeselectable and calls no listener. -1 only clears the selection; any other
     * number outside the button range throws from the list lookup.
     */
    public void setSelectedViewNumber(int buttonNumber) {
        if (mSelectedView != null) {
            setSelectView(false, mSelectedView);
            mSelectedView = null;
            mSelectedBackground.setVisibility(View.GONE);
            showHiddenSeparators();
        }
        if (buttonNumber != -1) {
            mSelectedView = mButtons.get(buttonNumber);
            setSelectView(true, mSelectedView);
        }
    }

    /**
     * Goes through onClick, so the listener is notified, unlike setSelectedViewNumber.
     * Out-of-range numbers or missing buttons are ignored.
     */
    public void clickButton(int buttonNumber) {
        if (mButtons != null && buttonNumber >= 0 && buttonNumber < mButtons.size()) {
            mButtons.get(buttonNumber).callOnClick();
        }
    }

    /**
     * The text colour only applies to buttons built later, but the highlight drawables switch from
     * the next selection on.
     */
    public void setIsWhiteType(boolean isWhiteType) {
        mIsWhiteType = isWhiteType;
        if (mIsWhiteType) {
            mTextColor = getResources().getColorStateList(R.color.white_multi_button_text_selector);
        } else {
            mTextColor = getResources().getColorStateList(R.color.multi_button_text_selector);
        }
    }

    public interface OnMultiButtonSelectListener {
        void onMultiButtonSelect(int number);
        void onMultiButtonDeselect();
    }
}
