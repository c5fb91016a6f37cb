/*
 * A row container that reveals a hidden view on its left when dragged horizontally. A hidden
 * container sits off the left edge, pushed there by a negative margin equal to its measured width,
 * beside a main container. Opening animates both containers right by that width, and closing
 * animates them back. Touches reach a GestureDetector in dispatchTouchEvent, and its scroll
 * callback decides once per gesture whether the drag is horizontal (slide) or vertical (returned
 * to the parent). Drags move nothing unless setAllowSlide(true) was called, but closeSlide works
 * either way.
 */
package com.cynevia.darioandroid.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;

public class LeftSlidableItemView extends FrameLayout {
    private GestureDetector mGestureDetector;
    private FrameLayout mHidedContainer;
    private FrameLayout mMainContainer;
    /**
     * Off by default, so a drag does nothing until setAllowSlide(true).
     */
    private boolean mAllowSlide = false;
    /**
     * Sums of the detector's scroll distances since onDown; each distance is the previous position
     * minus the current one, so a rightward drag makes mAllDistanceX negative.
     */
    private float mAllDistanceX;
    private float mAllDistanceY;
    private boolean mIsOpen = false;
    /**
     * Set on every onMeasure and zero before the first one, so a slide before measuring moves
     * nothing.
     */
    private int mHideItemWidth;
	/**
	 * While true, dispatchTouchEvent turns incoming events into cancels for the children.
	 */
	private boolean mAnimationRunning;
	
	private boolean mAllowHorizontalScroll;
	private boolean mAllowVerticalScroll;

	private float mTouchSlop;
	
	private OnSlideListener mOnSlideListener; 

    public interface OnSlideListener{
        void onSlide(boolean isOpen);
    }

    public void setOnSlideListener(OnSlideListener listener){
        mOnSlideListener = listener;
    }

    public LeftSlidableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LeftSlidableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void init(Context context){
        setClipChildren(false);
        setClipToPadding(false);
        
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.slidable_item, this);
        mHidedContainer = (FrameLayout)findViewById(R.id.hided_container);
        mMainContainer = (FrameLayout)findViewById(R.id.main_container);

        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            public boolean onDown(MotionEvent event) {
                // Claims the gesture from the parent until its direction is known, so the parent
                // cannot take the early moves.
                LeftSlidableItemView.this.getParent().requestDisallowInterceptTouchEvent(true);

                mAllDistanceX = 0;
                mAllDistanceY = 0;
                
                mAllowHorizontalScroll = false;
                mAllowVerticalScroll = false;
                
                return true;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            	
            	mAllDistanceY += distanceY;
            	mAllDistanceX += distanceX;
            	
            	// Direction is decided once per gesture: the first time either sum passes the
            	// slop, a flag is set that blocks any re-decision. With a slop of 16, sums of X
            	// -20 and Y 5 pick horizontal and call makeSlide once; later moves in that drag
            	// change nothing.
            	if(!mAllowHorizontalScroll && !mAllowVerticalScroll 
            			&& (Math.abs(mAllDistanceY) > mTouchSlop ||Math.abs(mAllDistanceX) > mTouchSlop)) {
                    if (Math.abs(mAllDistanceX) > Math.abs(mAllDistanceY)) {
                    	LeftSlidableItemView.this.getParent().requestDisallowInterceptTouchEvent(true);
 
                    	mAllowHorizontalScroll = true;
                        makeSlide();
                    } else {
                    	// A vertical drag lets the parent intercept again, so an enclosing
                    	// scrolling list can take over.
                    	LeftSlidableItemView.this.getParent().requestDisallowInterceptTouchEvent(false);

                    	mAllowVerticalScroll = true;
                    }
            	}
                
                return true;
            }

            public void onLongPress(MotionEvent e) {
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

    }

    public void closeSlide(){
        // A positive distance forces the closing branch of makeSlide; mAllowSlide is forced on
        // only for this call and then restored.
        mAllDistanceX = 1;
        boolean allow = mAllowSlide;
        mAllowSlide = true;
        makeSlide();
        mAllowSlide = allow;
    }

    private void makeSlide() {
        if (!mAllowSlide) {
            return;
        }
        // A negative sum (rightward drag) opens and anything else closes. Each branch returns
        // early when the row is already in that state, so the listener fires only on a real
        // change, before the animation starts.
        if (mAllDistanceX < 0) {
            if (mIsOpen) {
                return;
            }
            mIsOpen = true;
            if(mOnSlideListener != null){
                mOnSlideListener.onSlide(true);
            }

            // Both containers shift by the hidden width, so the hidden view slides in from the
            // left as the main view moves right.
            startItemAnimation(mMainContainer, 0, mHideItemWidth);
            startItemAnimation(mHidedContainer, 0, mHideItemWidth);
        } else {
            if (!mIsOpen) {
                return;
            }
            mIsOpen = false;
            if(mOnSlideListener != null){
                mOnSlideListener.onSlide(false);
            }
            startItemAnimation(mMainContainer, mHideItemWidth, 0);
            startItemAnimation(mHidedContainer, mHideItemWidth, 0);
        }
    }

    private void startItemAnimation(View view, float startValue, float endValue){
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", startValue, endValue);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener(){
			public void onAnimationStart(Animator animator) {
				mAnimationRunning = true;
			}

			// Both animators share this flag, and whichever ends first clears it.
			public void onAnimationEnd(Animator animator) {
				mAnimationRunning = false;
			}

			public void onAnimationCancel(Animator animator) {
			}

			public void onAnimationRepeat(Animator animator) {
			}
        
        });
        animator.start();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The hidden container is measured first so its width can set the negative left margin
        // that parks it just off the left edge before the normal measure pass.
        measureChild(mHidedContainer, widthMeasureSpec, heightMeasureSpec);
        mHideItemWidth = mHidedContainer.getMeasuredWidth();

        ((FrameLayout.LayoutParams)mHidedContainer.getLayoutParams()).leftMargin = - mHideItemWidth;
        ((FrameLayout.LayoutParams)mMainContainer.getLayoutParams()).leftMargin = 0;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
    	boolean result = mGestureDetector.onTouchEvent(ev);
    	if(mAnimationRunning) {
    		// During an animation the event reaches the children as a cancel, so taps on a moving
    		// row do nothing; the detector has already read the original event.
    		ev.setAction(MotionEvent.ACTION_CANCEL);
    	}
        // True when the children or the detector consumed the event; onDown returning true keeps
        // the rest of the gesture coming here.
        return super.dispatchTouchEvent(ev) ||result ;
    }

    public void setAllowSlide(boolean allowSlide){
        mAllowSlide = allowSlide;
    }

    public void setHidedView(View view){
        // Each setter clears the container first, so it holds only the view just given.
        mHidedContainer.removeAllViews();
        mHidedContainer.addView(view);
    }

    public void setHidedView(View view, ViewGroup.LayoutParams layoutParams){
        mHidedContainer.removeAllViews();
        mHidedContainer.addView(view, layoutParams);
    }

    public void setMainView(View view){
        mMainContainer.removeAllViews();
        mMainContainer.addView(view);
    }

}
