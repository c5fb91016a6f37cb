/*
 * A list row whose content can slide right to reveal a strip of action buttons on its left,
 * holding an edit button, a favorite button or both. XML attributes decide in init which parts
 * exist, and setIsHiddenSectionParams can change them later by rebuilding the strip. Each layout
 * pass measures the strip and shifts the moving layout left by its width, which keeps the strip
 * out of view. Horizontal scrolls on the content feed a gesture detector that animates the shift
 * back to 0 or out again. A HideShowListener hears when each animation ends.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;

public class ExtendedItemRecentRow extends FrameLayout implements View.OnTouchListener{

    /**
     * Minimum horizontal scroll step, in pixels, before a swipe opens or closes the strip.
     */
    private static final int MOVE_EVENT_DELTA_X = 3;

    private LinearLayout mHiddenItemControl;
    private HideShowListener mHideShowListener;
    private ImageView mFavoriteButton;
    private ImageView mChangeButton;
    private RelativeLayout mMovingLayout;
    private FrameLayout mDropDownContainer;
    private ExtendedItem mActivityType;

    private boolean mIsHiddenSectionEnabled;
    /**
     * Width of the hidden strip as measured in onLayout; the moving layout sits at minus this
     * value when the strip is hidden.
     */
    private int mTranslateTransformationValue;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Cleared when a slide animation starts and set when it ends; startDeleteItemAnimation ignores
     * requests while it is false.
     */
    private boolean mIsHiddenViewAnimationFinished = true;
    private boolean mIsFavoriteButtonEnabled;
    private boolean mIsChangeButtonEnabled;
    private FrameLayout mIcons;
    private ImageView mFavoriteImage;
    private View mDefaultLayout;

    public ExtendedItemRecentRow(Context context) {
        this(context, null);
    }

    public ExtendedItemRecentRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedItemRecentRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExtendedItemRecentRow, 0, 0);
        mIsHiddenSectionEnabled = typedArray.getBoolean(R.styleable.ExtendedItemRecentRow_isHiddenSectionEnabled, false);
        mIsFavoriteButtonEnabled = typedArray.getBoolean(R.styleable.ExtendedItemRecentRow_isFavoriteButtonEnabled, false);
        mIsChangeButtonEnabled = typedArray.getBoolean(R.styleable.ExtendedItemRecentRow_isChangeButtonEnabled, false);
        // Field initializers run before the constructor body, so mGestureListener is already
        // assigned here even though it is declared further down.
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.extended_data_entry_recent_item_row_layout, null);

        mMovingLayout = (RelativeLayout) layout.findViewById(R.id.control_moved_root_layout);

        mIcons = (FrameLayout) layout.findViewById(R.id.icons);

        mDefaultLayout = layout.findViewById(R.id.item_content_default_root_layout);
        // Touches are taken from the content area only, so swipes starting on the strip buttons
        // reach those buttons instead.
        mDefaultLayout.setOnTouchListener(this);
        if (!mIsHiddenSectionEnabled) {
            ((RelativeLayout.LayoutParams) mDefaultLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        }
        mFavoriteImage = (ImageView) mDefaultLayout.findViewById(R.id.favorite_icon);
        mHiddenItemControl = (LinearLayout) layout.findViewById(R.id.hidden_item_control);
        initHiddenLayout();
        // The listener removes itself on its first call, so the width grows once, after onLayout
        // has measured the strip.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                changeItemWidth();
            }
        });
        addView(layout);
        // Looked up only after addView, because the search runs through this view's own children.
        mDropDownContainer = (FrameLayout) findViewById(R.id.drop_down_container);
    }

    private void initHiddenLayout() {
        // Clears the old buttons first, so calling this again after a settings change never
        // duplicates them.
        mHiddenItemControl.removeAllViews();
        boolean showSeporator = false;
        if (mIsChangeButtonEnabled) {
            showSeporator = true;

            mChangeButton = new ImageView(getContext());
            mChangeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mChangeButton.setImageResource(R.drawable.extended_carbs_edit_food_btn);
            mChangeButton.setId(R.id.edit_food_item);
            mHiddenItemControl.addView(mChangeButton, new ViewGroup.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.extended_item_recent_width), LayoutParams.MATCH_PARENT));
        }
        if (mIsFavoriteButtonEnabled) {
            // A separator is added only when both buttons are present, between edit and favorite.
            if (showSeporator) {
                View separator = new View(getContext());
                separator.setBackgroundResource(R.color.dario_b17);
                mHiddenItemControl.addView(separator, new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.separator_width), ViewGroup.LayoutParams.MATCH_PARENT));
            }

            mFavoriteButton = new ImageView(getContext());
            mFavoriteButton.setImageResource(R.drawable.extended_carbs_add_favorite_food_btn);
            mFavoriteButton.setTag(R.drawable.extended_carbs_add_favorite_food_btn);
            mFavoriteButton.setId(R.id.favorite_new);
            mHiddenItemControl.addView(mFavoriteButton, new ViewGroup.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.extended_item_recent_width), LayoutParams.MATCH_PARENT));
        }

        // A one-millisecond animation from 0 to 0 puts the icons' horizontal shift back to 0 after
        // a rebuild.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIcons, "translationX", 0, 0);
        objectAnimator.setDuration(1);
        objectAnimator.start();
    }

    public void setFavouriteBtnImageResource(boolean isFavourite) {
        setFavouriteBtnImageResource(isFavourite ? R.drawable.extended_carbs_delete_favorite_food_btn : R.drawable.extended_carbs_add_favorite_food_btn);
    }

    /**
     * mFavoriteButton is only created when the favorite button is enabled, so this must be called
     * after such a strip was built.
     */
    public void setFavouriteBtnImageResource(int resourceId) {
        mFavoriteButton.setImageResource(resourceId);
    }

    /**
     * Widens the moving layout by the strip width so the content still fills the row while shifted
     * left. For example, a 400 px layout with a 120 px strip becomes 520 px. The width is left as
     * is when the strip width is 0.
     */
    public void changeItemWidth() {
        int newLayoutWidth = mMovingLayout.getWidth() + mTranslateTransformationValue;
        if (mMovingLayout.getWidth() < newLayoutWidth) {
            mMovingLayout.getLayoutParams().width = newLayoutWidth;
            mMovingLayout.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so each pass puts the strip back in its hidden position and
        // the icons at zero shift.
        if (mIsHiddenSectionEnabled) {
            mHiddenItemControl.setVisibility(View.VISIBLE);
            mTranslateTransformationValue = mHiddenItemControl.getWidth();
            mMovingLayout.setTranslationX(-mTranslateTransformationValue);
            mIcons.setTranslationX(0);
        } else {
            mHiddenItemControl.setVisibility(View.GONE);
        }
    }

    private boolean isHiddenSectionVisible() {
        // At 0 or beyond, the strip counts as visible; with a zero-width strip the row always
        // counts as visible.
        return mMovingLayout.getTranslationX() >= 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsHiddenSectionEnabled) {
            mGestureDetector.onTouchEvent(event);
            // If an animation is still running when the finger lifts, the parent sees a cancel
            // instead of an up, so no click fires. The action is then restored and the event
            // consumed.
            if (!mIsHiddenViewAnimationFinished && event.getAction() == MotionEvent.ACTION_UP) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_UP);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setFavoriteOnClickListener(OnClickListener listener) {
        if (mFavoriteButton != null)
            mFavoriteButton.setOnClickListener(listener);
    }

    public void setChangeOnClickListener(OnClickListener listener) {
        if (mChangeButton != null)
            mChangeButton.setOnClickListener(listener);
    }

    public void setIsHiddenSectionParams(boolean isHiddenSectionEnabled, boolean isChangeButtonEnabled, boolean isFavoriteButtonEnabled) {
        boolean wasHiddenSectionEnabled = mIsHiddenSectionEnabled;
        mIsHiddenSectionEnabled = isHiddenSectionEnabled;
        if (!mIsHiddenSectionEnabled) {
            ((RelativeLayout.LayoutParams) mDefaultLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        } else {
            ((RelativeLayout.LayoutParams) mDefaultLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            ((RelativeLayout.LayoutParams) mDefaultLayout.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, mHiddenItemControl.getId());
        }
        mIsChangeButtonEnabled = isChangeButtonEnabled;
        mIsFavoriteButtonEnabled = isFavoriteButtonEnabled;
        initHiddenLayout();
        requestLayout();
        // A width-growing listener is added only when the strip goes from disabled to enabled, so
        // repeated calls do not widen the row again.
        if (!wasHiddenSectionEnabled && mIsHiddenSectionEnabled) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    changeItemWidth();
                }
            });
        }
    }

    public void setFavorite(boolean isFavorite) {
        mFavoriteImage.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
    }

    public void setActivityType(ExtendedItem activityType) {
        mActivityType = activityType;
    }

    public ExtendedItem getActivityType() {
        return mActivityType;
    }

    public FrameLayout getDropDownContainer() {
        return mDropDownContainer;
    }

    public void setHideShowListener(HideShowListener hideShowListener) {
        this.mHideShowListener = hideShowListener;
    }

    /**
     * Animates the strip closed if it is open; does nothing when it is already hidden.
     */
    public void hideSection() {
        hideHiddenSection(true);
    }

    public interface HideShowListener {
        void onShow();

        void onHide();
    }

    private void showHiddenSection() {
        // Opens by sliding from minus the strip width to 0, and notifies onShow once the slide
        // ends.
        if (!isHiddenSectionVisible()) {
            startDeleteItemAnimation(-mTranslateTransformationValue, 0, new Runnable() {
                @Override
                public void run() {
                    if (mHideShowListener != null) {
                        mHideShowListener.onShow();
                    }
                }
            });
        }
    }

    private void hideHiddenSection() {
        hideHiddenSection(false);
    }

    private void hideHiddenSection(boolean withAnimation) {
        // Closes by sliding from 0 to minus the strip width, and notifies onHide once the slide
        // ends.
        if (isHiddenSectionVisible()) {
            startDeleteItemAnimation(0, -mTranslateTransformationValue, new Runnable() {
                @Override
                public void run() {
                    if (mHideShowListener != null) {
                        mHideShowListener.onHide();
                    }
                }
            });
        }
    }

    private void startDeleteItemAnimation(float from, float to, final Runnable animationEnd) {
        // Requests that arrive while a slide is running are dropped rather than queued.
        if (mIsHiddenViewAnimationFinished) {
            ObjectAnimator colorAnim = ObjectAnimator.ofFloat(mMovingLayout, "translationX", from, to);
            colorAnim.setDuration(250);
            ObjectAnimator iconAnim;
            // The icons move over the same distance as the layout but start from their own base.
            // With a 120 px strip, opening moves the layout from -120 to 0 and the icons from 0 to
            // 120. Closing moves the layout from 0 to -120 and the icons from 120 back to 0.
            if (from < to) {
                iconAnim = ObjectAnimator.ofFloat(mIcons, "translationX", 0, to - from);
            } else {
                iconAnim = ObjectAnimator.ofFloat(mIcons, "translationX", -to + from, 0);
            }
            iconAnim.setDuration(250);
            // Only the layout animation updates the finished flag; both animations share the 250
            // ms duration, so they end together.
            colorAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsHiddenViewAnimationFinished = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsHiddenViewAnimationFinished = true;
                    if(animationEnd != null) {
                        animationEnd.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            colorAnim.start();
            iconAnim.start();
        }
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true is required for the detector to report the later scrolls.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returns false so that a row without a hidden strip does not take scroll gestures.
            if(!mIsHiddenSectionEnabled) {
                return false;
            }
            // Reacts only when the horizontal step is larger than the vertical one.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // Stops the parent from intercepting, so horizontal swipes stay with this row.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous position minus the current one, so a negative value
                // means the finger moved right. For example, -5 opens the strip, 5 closes it, and
                // 2 does neither.
                if (distanceX < -MOVE_EVENT_DELTA_X) {
                    showHiddenSection();
                } else if (distanceX > MOVE_EVENT_DELTA_X) {
                    hideHiddenSection();
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

}
