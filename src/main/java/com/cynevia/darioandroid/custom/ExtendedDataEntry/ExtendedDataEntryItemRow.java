/*
 * Shows one data-entry row with a label, value, units, an optional description and an icon, inside
 * a layout whose content part can slide sideways to reveal a delete control on its left. init
 * inflates the layout and attaches the touch listeners. onLayout measures the delete control's
 * width and parks the sliding layout that far to the left, and a one-shot global layout callback
 * then widens that layout by the same amount. Horizontal drags on the label, value, units or icon
 * go through a gesture detector whose onScroll animates translationX between minus that width
 * (hidden) and 0 (shown). A tap on the delete control is forwarded to the registered
 * IOnDeleteControlClickListener.
 */
package com.cynevia.darioandroid.custom.ExtendedDataEntry;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public class ExtendedDataEntryItemRow extends FrameLayout implements View.OnTouchListener{
    
    /**
     * Read from the first ExtendedDataEntryRow attribute and defaults to true; when false the
     * delete control is gone and touches bypass the gesture detector.
     */
    private boolean mIsDeleteOptionEnabled;
    
    /**
     * The layout that slides; its translationX is minus mTranslateTransformationValue when the
     * delete control is hidden, 0 when it is shown, and in between while animating.
     */
    private RelativeLayout mMovingLayout;
    
    private LinearLayout mDeleteItemControl;
    
    /**
     * Width in pixels of the delete control, refreshed on each layout pass while delete is
     * enabled; it serves both as the slide distance and as the extra width added in
     * changeItemWidth.
     */
    private int mTranslateTransformationValue;
    
    /**
     * Cleared when a slide animation starts and set when it ends, so startDeleteItemAnimation
     * ignores requests made mid-animation.
     */
    private boolean mIsDeleteViewAnimationFinished = true;
    
    private FontTextView mRowLabel;
    
    private FontTextView mRowValue;
    
    private FontTextView mRowValueUnits;
    
    private FontTextView mRowDescription;
    
    private ImageView mRowIcon;
    
    /**
     * Minimum horizontal scroll distance in pixels for a single scroll event to act: a distanceX
     * of -5 shows the delete control, 5 hides it, and 2 does nothing.
     */
    public static final int MOVE_EVENT_DELTA_X = 3;
    
    private GestureDetectorCompat mGestureDetector;
    
    private IOnDeleteControlClickListener mOnDeleteControlClickListener;
    
    /**
     * Callback for taps on the delete control; the row itself removes nothing.
     */
    public interface IOnDeleteControlClickListener{
        void onDeleteClick();
    }
    
    public ExtendedDataEntryItemRow(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        
        // In a layout editor preview init is skipped, so no content is inflated and the view
        // fields stay null.
        if (!isInEditMode()) { 
        	init(context,attrs);
        }
    }
    
    public ExtendedDataEntryItemRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }    
    
    public void setOnDeleteControlClickListener(IOnDeleteControlClickListener listener){
        mOnDeleteControlClickListener = listener;
    }
    
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.ExtendedDataEntryRow,
            0,
            0
        );
        
        // Index 0 is the first attribute of the ExtendedDataEntryRow styleable; when the attribute
        // is absent, delete is enabled.
        mIsDeleteOptionEnabled = a.getBoolean(0, true);
        
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener); 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.extended_data_entry_item_row_layout,null);
        
        mMovingLayout = (RelativeLayout) root.findViewById(R.id.delete_item_control_moved_root_layout);
        
        View rootLayout = root.findViewById(R.id.item_content_default_root_layout);
        
        // Without the delete control, the content is pinned to its parent's left edge.
        if (!mIsDeleteOptionEnabled) {
            ((RelativeLayout.LayoutParams) rootLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        }
        
        mDeleteItemControl = (LinearLayout) root.findViewById(R.id.delete_item_control);
        mDeleteItemControl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnDeleteControlClickListener != null) {
                    mOnDeleteControlClickListener.onDeleteClick();
                }
            }
        });
        
        mRowLabel = (FontTextView) root.findViewById(R.id.row_label);
        mRowLabel.setOnTouchListener(this);
        
        mRowDescription = (FontTextView) root.findViewById(R.id.row_description);
        // The description is disabled and gets no touch listener, so drags that start on it never
        // reach the gesture detector; setDescription also makes it visible.
        mRowDescription.setEnabled(false);
        
        mRowValue = (FontTextView) root.findViewById(R.id.row_value);
        mRowValue.setOnTouchListener(this);
        
        mRowValueUnits = (FontTextView) root.findViewById(R.id.row_value_units);
        mRowValueUnits.setOnTouchListener(this);
        
        mRowIcon = (ImageView) root.findViewById(R.id.row_icon);
        mRowIcon.setOnTouchListener(this);
        
        // The callback removes itself on its first call, so the width adjustment runs once, after
        // the first layout pass in which onLayout has stored the delete control's width.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                ExtendedDataEntryItemRow.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                changeItemWidth();
            }
        });
        
        addView(root);
    }
    
    /**
     * Widens the sliding layout by the delete control's width so that, when it is shifted left to
     * hide the control, it still spans the row; for example, 400 px with a 100 px control becomes
     * 500 px. With a zero width (delete disabled or not yet measured) the condition fails and
     * nothing changes.
     */
    public void changeItemWidth(){
        int movingLayoutEventualWidth = mMovingLayout.getWidth() + mTranslateTransformationValue; 
        if (mMovingLayout.getWidth() < movingLayoutEventualWidth) {
            mMovingLayout.getLayoutParams().width = movingLayoutEventualWidth;
            mMovingLayout.requestLayout();
        }        
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Runs on every layout pass, so any relayout re-measures the control and snaps the sliding
        // layout back to the hidden position, even if the control was shown.
        if (mIsDeleteOptionEnabled) {
            mDeleteItemControl.setVisibility(VISIBLE);
            
            mTranslateTransformationValue = mDeleteItemControl.getWidth();
            
            mMovingLayout.setTranslationX(-mTranslateTransformationValue);
        } else {
            mDeleteItemControl.setVisibility(GONE);
        }
    }
    
    /**
     * Shown means the sliding layout sits at or right of offset 0; the hidden position is
     * negative.
     */
    private boolean isDeleteControlVisible(){
        return mMovingLayout.getTranslationX() >= 0.f;
    }
    
    private void showDeleteItemSection() {
        if (!isDeleteControlVisible()) {
            startDeleteItemAnimation(-mTranslateTransformationValue, 0f);
        }
    }
    
    private void hideDeleteItemSection(){
        if (isDeleteControlVisible()) {
            startDeleteItemAnimation(0f,-mTranslateTransformationValue);
        }
    }
    
    /**
     * Animates translationX over 500 ms. A call made while another slide is running is dropped
     * rather than queued, because the flag resets only in onAnimationEnd.
     */
    private void startDeleteItemAnimation(float fromvalue, float toValue) {
        if (mIsDeleteViewAnimationFinished) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(mMovingLayout, "translationX", fromvalue, toValue);
            anim.setDuration(500);
            anim.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsDeleteViewAnimationFinished = false;
                }
                
                @Override public void onAnimationRepeat(Animator animation) {}
                
                @Override public void onAnimationCancel(Animator animation) {}
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsDeleteViewAnimationFinished = true;
                }
            });
            anim.start();            
        }
    }
    
    public void setLabel(String label){
        mRowLabel.setText(label);
    }
    
    public void setValue(String value){
        mRowValue.setText(value);
    }
    
    public void setDescription(String description){
        mRowDescription.setVisibility(VISIBLE);
        mRowDescription.setText(description);
    }
    
    public void setValueUnitsLabel(String label){
        mRowValueUnits.setText(label);
    }
    
    
    public void setIcon(Bitmap bitmap){
        mRowIcon.setImageBitmap(bitmap);
    }
    
    public void setIcon(int resId){
        mRowIcon.setImageResource(resId);
    }
    
    public ImageView getIconView(){
        return mRowIcon;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With delete disabled, the child's event goes to this row's own onTouchEvent instead of
        // the gesture detector, so no swipe handling occurs.
        if (mIsDeleteOptionEnabled) {
            return mGestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }
    
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) { return false; }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            if (!mIsDeleteOptionEnabled) {
                return false;
            }
            
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // A horizontal swipe keeps the parent from intercepting the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so a negative value means the
                // finger moved right, which reveals the delete control; moving left hides it.
                if (distanceX < -MOVE_EVENT_DELTA_X) {
                    showDeleteItemSection();
                } else if (distanceX > MOVE_EVENT_DELTA_X) {
                    hideDeleteItemSection();
                }
            }
            // Only horizontal-dominant scrolls are consumed; vertical ones are left to the parent.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
        
        @Override
        public void onShowPress(MotionEvent e) {}
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) { return false; }
        
        @Override
        public void onLongPress(MotionEvent e) {}
        
        @Override
        public boolean onDown(MotionEvent e) {
            // The parent may still intercept here, so a vertical drag can scroll it; onScroll
            // blocks interception once the swipe turns out to be horizontal.
            getParent().requestDisallowInterceptTouchEvent(false);
            return true; // needed so the detector gets the complete gesture
        }
    };    
}
