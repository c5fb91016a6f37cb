/*
 * A list row for one sugar profile that can slide sideways to reveal a delete button, grows in
 * height when first shown, and shrinks before detaching itself. Touches go through a gesture
 * detector: a tap reports the item or leaves delete mode, a horizontal drag or a long press
 * switches delete mode, and each switch runs a slide animation whose end clears mIsSliding. The
 * layout parameters are read only in a runnable posted after the first measure, so the slide, show
 * and remove methods need that runnable to have run. Checkbox changes and deletes are passed to
 * the registered edit listener.
 */
package com.cynevia.darioandroid.fragments.reminders.main;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.fragments.reminders.edit.SugarProfileInfo;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class SugarProfileItem extends FrameLayout implements Animation.AnimationListener {

    /**
     * Duration in milliseconds, shared by the slide, fade, grow and shrink animations.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Host callbacks: onItemClick for a tap outside delete mode, onStateChange for a real checkbox
     * change, and onDelete right after the shrink animation starts, before the row is detached.
     */
    public interface OnSugarProfileEditListener {
        void onItemClick(SugarProfileInfo sugarProfileInfo);
        void onStateChange(boolean state, SugarProfileInfo sugarProfileInfo);
        void onDelete();
    }

    private SugarProfileInfo mSugarProfileInfo;
    /**
     * Last checkbox state known to the row; the checkbox listener compares against it so only real
     * changes are reported.
     */
    private boolean mIsChecked;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Horizontal distance in pixels that the row slides, equal to the negated left margin read
     * after the first measure.
     */
    private int mSlideRange;
    /**
     * Full row height from the dimension resource; the height showItem grows to.
     */
    private int mItemHeight;
    /**
     * Null until the posted runnable in init runs; slideLeft, slideRight, removeItem and showItem
     * all dereference it.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    private CheckBox mCheckBox;
    private FontTextView mProfileNameTextView;
    private OnSugarProfileEditListener mSugarProfileEditListener;
    /**
     * True while the row sits slid right with the delete button showing.
     */
    private boolean mIsDeleteMode;
    /**
     * Set when a slide starts and cleared in onAnimationEnd; scroll events are ignored while it is
     * true.
     */
    private boolean mIsSliding;

    public SugarProfileItem(Context context) {
        super(context);
        mGestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Clears the pressed state set in onDown; in delete mode a tap only slides the row
                // back.
                setPressed(false);
                if (mIsDeleteMode) {
                    setDeleteModeOff();
                } else {
                    if (mSugarProfileEditListener != null) {
                        mSugarProfileEditListener.onItemClick(mSugarProfileInfo);
                    }
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the detector receive the later scroll,
                // tap and long-press events of the gesture.
                setPressed(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setPressed(false);
                // Ignoring scrolls mid-slide makes one drag trigger at most one slide.
                if (mIsSliding) {
                    return false;
                }

                // distanceX is the previous x minus the current x, so a positive value means the
                // finger moved left; moves of 3 pixels or less change nothing.
                if (distanceX > 3) {
                    if (mIsDeleteMode) {
                        // Same effect as setDeleteModeOff, done inline.
                        mIsDeleteMode = false;
                        slideLeft();
                    }
                } else if (distanceX < -3) {
                    if (!mIsDeleteMode) {
                        setDeleteModeOn();
                    }
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press toggles delete mode either way.
                setPressed(false);
                if (mIsDeleteMode) {
                    setDeleteModeOff();
                } else {
                    setDeleteModeOn();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are not handled; only scroll events switch the mode.
                return false;
            }
        });

        // Runs after the detector exists, so touches arriving at any time find it set.
        init();
    }

    private void setDeleteModeOn() {
        mIsDeleteMode = true;
        slideRight();
    }

    private void setDeleteModeOff() {
        mIsDeleteMode = false;
        slideLeft();
    }

    private void init() {

        mItemHeight = (int) getResources().getDimension(R.dimen.reminder_fragment_sugar_profile_item_height);

        inflate(getContext(), R.layout.sugar_profile_item, this);
        mProfileNameTextView = (FontTextView) findViewById(R.id.sugar_profile_name_text_view);
        mCheckBox = (CheckBox) findViewById(R.id.reminder_check_box);
        View deleteButton = findViewById(R.id.delete_sugar_profile_button);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem();
                if (mSugarProfileEditListener != null) {
                    mSugarProfileEditListener.onDelete();
                }
            }
        });

        // Kept invisible until the posted runnable has adjusted the margins and height.
        setVisibility(View.INVISIBLE);

        // Important: after view measured.
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                // The cast requires the parent to supply LinearLayout.LayoutParams.
                mLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                // Example: a left margin of -80 and a width of 400 give a range of 80, a new width
                // of 480 and a height of 1, so the row starts collapsed until showItem grows it.
                mSlideRange = -mLayoutParams.leftMargin;
                mLayoutParams.width = getWidth() + mSlideRange;
                mLayoutParams.height = 1;

                RelativeLayout.LayoutParams checkBoxLayoutParams = (RelativeLayout.LayoutParams) mCheckBox.getLayoutParams();
                // The checkbox's right margin grows by the same range.
                checkBoxLayoutParams.rightMargin = checkBoxLayoutParams.rightMargin + mSlideRange;
                requestLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector; its return value decides whether the row consumes the
        // event.
        return mGestureDetector.onTouchEvent(event);
    }

    public void setText(String text) {
        mProfileNameTextView.setText(text);
    }

    /**
     * Moves the margin to 0 at once, then animates from -mSlideRange back to 0 so the row appears
     * to glide from its old place instead of jumping.
     */
    public void slideRight() {
        mIsSliding = true;
        mLayoutParams.leftMargin = 0;
        requestLayout();
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, -mSlideRange,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(this);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(animation);
        hideToggleButtons();
    }

    /**
     * Mirror of slideRight: the margin returns to -mSlideRange and the animation starts
     * mSlideRange to the right of that.
     */
    public void slideLeft() {
        mIsSliding = true;
        mLayoutParams.leftMargin = -mSlideRange;
        requestLayout();
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, mSlideRange,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(this);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(animation);
        showToggleButtons();
    }

    /**
     * The checkbox becomes invisible at once and the fade runs over it; these fades do not use the
     * row's listener, so they do not touch mIsSliding.
     */
    private void hideToggleButtons() {
        mCheckBox.setVisibility(View.INVISIBLE);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(ANIMATION_DURATION);
        mCheckBox.startAnimation(animation);
    }

    private void showToggleButtons() {
        mCheckBox.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(ANIMATION_DURATION);
        mCheckBox.startAnimation(animation);
    }

    /**
     * Shrinks the row to 0 and then detaches it. With a height of 120 at interpolatedTime 0.25,
     * the height is 120 - 30 = 90. The removal is posted, so it never runs while the parent draws;
     * if the view is detached before it runs, getParent() is null and the cast fails.
     */
    public void removeItem() {
        // Captured once so every frame scales from the starting height rather than the shrinking
        // current one.
        final int initialHeight = getHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                mLayoutParams.height = interpolatedTime == 1
                        ? 0
                        : initialHeight - (int) (initialHeight * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that the layout bounds change on each frame.
                return true;
            }
        };

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) SugarProfileItem.this.getParent()).removeView(SugarProfileItem.this);
                    }
                });
            }
        });

        startAnimation(animation);
    }

    /**
     * Grows the row from 0 to mItemHeight; with a height of 120 at interpolatedTime 0.5 it is 60,
     * and time 1 sets exactly 120.
     */
    public void showItem(final OnItemShowListener onItemShowListener) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                mLayoutParams.height = interpolatedTime == 1
                        ? mItemHeight
                        : (int) (mItemHeight * interpolatedTime);
                requestLayout();
                // Called on every frame, so onItemShowListener must not be null.
                onItemShowListener.onTransformationApplied();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(ANIMATION_DURATION);
        startAnimation(animation);
    }

    public void setSugarProfileInfo(SugarProfileInfo sugarProfileInfo) {
        mSugarProfileInfo = sugarProfileInfo;
        // sugarProfileInfo must not be null; the profile name is shown at once.
        setText(mSugarProfileInfo.getProfileName());

        // A profile with no event counts as unchecked.
        mIsChecked = mSugarProfileInfo.getEvent() != null
                ? mSugarProfileInfo.getEvent().getState()
                : false;

        // mIsChecked is updated before setChecked, so a listener left from an earlier call sees
        // equal values and reports nothing.
        mCheckBox.setChecked(mIsChecked);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a state that differs from mIsChecked is stored and reported.
                if (mIsChecked != isChecked) {
                    mIsChecked = isChecked;
                    if (mSugarProfileEditListener != null) {
                        mSugarProfileEditListener.onStateChange(isChecked, mSugarProfileInfo);
                    }
                }
            }
        });
    }

    public SugarProfileInfo getSugarProfileInfo() {
        return mSugarProfileInfo;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Shared by both slide animations, ending the slide so scroll events are handled again.
        mIsSliding = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setSugarProfileEditListener(OnSugarProfileEditListener sugarProfileEditListener) {
        mSugarProfileEditListener = sugarProfileEditListener;
    }

    /**
     * Notified on every frame of the grow animation in showItem.
     */
    public interface OnItemShowListener {
        void onTransformationApplied();
    }
}
