/*
 * Drop-down list with a header row and an animated list of text rows below it. Tapping the header
 * toggles the list: the arrow turns 180 degrees and the items container's height is animated open
 * or shut. setItems builds one clickable row per string. A row click collapses the list, moves the
 * selected state to that row, copies its text into the header and reports the index to the
 * caller's listener. The selected index is kept in mSelectedIndex, and the open or shut state in
 * mIsDropListShown; every toggle goes through changeDropListState so that both stay in step.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

import java.util.List;

public class DropDownView extends LinearLayout {

    /**
     * Length in milliseconds of both the arrow rotation and the height animation, so the two
     * finish together.
     */
    private static final int DURATION = 200;
    private int mSelectedIndex;
    private boolean mIsDropListShown;
    private LinearLayout mItemsContainer;
    private TextView mMainRow;
    /**
     * Height the list grows toward when expanding: one item height per value, so 8 values at 40 px
     * give 320 px.
     */
    private int mItemsContainerHeight;
    private int mItemHeight;
    private ImageView mDropDownArrowView;
    private OnExpandListener mOnExpandListener;
    private List<String> mValues;
    /**
     * Layout params of the items container, read once after layout; the expand and collapse
     * animations write their height on every frame.
     */
    private LayoutParams mItemsContainerLayoutParams;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        // Read after init(), and used by setItems for each row's fixed height and for the target
        // height of the list.
        mItemHeight = (int) getResources().getDimension(R.dimen.reminder_fragment_sugar_profile_drop_down_list_item_height);
    }

    private void init() {
        setOrientation(VERTICAL);
        setFocusable(true);

        inflate(getContext(), R.layout.sugar_profile_drop_down_view_layout, this);

        View mMainContainer = findViewById(R.id.main_container);
        mDropDownArrowView = (ImageView) mMainContainer.findViewById(R.id.drop_down_arrow);
        mMainRow = (TextView) mMainContainer.findViewById(R.id.main_row);
        mItemsContainer = (LinearLayout) findViewById(R.id.items_container);

        mMainContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDropListState();
            }
        });

        // Posting defers the read until the container has been attached and given its layout
        // params; an expand or collapse needs this field to be set before it runs.
        mItemsContainer.post(new Runnable() {
            @Override
            public void run() {
                mItemsContainerLayoutParams = (LayoutParams) mItemsContainer.getLayoutParams();
            }
        });
    }

    /**
     * The arrow rotation and the expand/collapse choice both read the flag before it is flipped,
     * so they act on the current state; the flag is toggled last.
     */
    public void changeDropListState() {
        rotateBtn();

        if (mIsDropListShown) {
            collapse();
        } else {
            expand();
        }

        mIsDropListShown = !mIsDropListShown;
    }

    /**
     * Only acts while the list is open, so calling it on a closed list does not turn the arrow.
     */
    public void hideDropDownList() {
        if (mIsDropListShown) {
            changeDropListState();
        }
    }

    /**
     * Appends one row per value to the container; the selected index should lie within values, or
     * else no row starts as selected and the header text stays unset.
     */
    public void setItems(final List<String> values, final OnItemSelectedListener onItemSelectedListener, int selectedIndex) {
        mValues = values;
        mItemsContainerHeight = mItemHeight * values.size();
        mSelectedIndex = selectedIndex;

        int i = 0;
        for (final String s : values) {

            final TextView row = (TextView) inflate(getContext(), R.layout.reminder_drop_down_view_item_layout, null);
            row.setText(s);
            row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // Copied into a final local so that each click listener keeps its own row position.
            final int finalI = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row can only be clicked while the list is open, so this call collapses it
                    // before the selection moves.
                    changeDropListState();
                    mItemsContainer.getChildAt(mSelectedIndex).setSelected(false);
                    mItemsContainer.getChildAt(finalI).setSelected(true);
                    mSelectedIndex = finalI;
                    mMainRow.setText(s);

                    onItemSelectedListener.onItemSelected(mSelectedIndex);
                }
            });

            // -1 is MATCH_PARENT, so each row fills the width at a fixed item height.
            mItemsContainer.addView(row, new ViewGroup.LayoutParams(-1, mItemHeight));

            // Post-increment compares the row's own position before i moves on; with selectedIndex
            // 2, the third row is marked and its text goes to the header.
            if (i++ == mSelectedIndex) {
                row.setSelected(true);
                mMainRow.setText(s);
            }
        }
    }

    /**
     * The index must address a row already added by setItems; the previously selected row is
     * cleared first, so only one row stays selected.
     */
    public void setSelectedIndex(int index) {
        mItemsContainer.getChildAt(mSelectedIndex).setSelected(false);
        mItemsContainer.getChildAt(index).setSelected(true);
        mMainRow.setText(mValues.get(index));
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    private void rotateBtn() {
        RotateAnimation animation;

        if (mIsDropListShown) {
            animation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        animation.setDuration(DURATION);
        // Keeps the arrow at its end angle after the animation, so it stays pointing up while the
        // list is open.
        animation.setFillAfter(true);

        mDropDownArrowView.startAnimation(animation);
    }

    private void collapse() {
        final int initialHeight = mItemsContainer.getHeight();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Shrinks linearly from the current height and is forced to exactly 0 on the last
                // frame. For example, from 320 px at time 0.25 the height is 320 - 80 = 240.
                mItemsContainerLayoutParams.height = interpolatedTime == 1
                        ? 0
                        : initialHeight - (int) (initialHeight * interpolatedTime);
                // The new height only takes effect once layout runs again.
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(DURATION);
        startAnimation(a);
    }

    private void expand() {

        // Runs before the animation starts, so the listener can react, for example by hiding the
        // keyboard, while the list opens.
        if(mOnExpandListener != null){
            mOnExpandListener.onExpand();
        }

        final int initialHeight = getHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Grows from this view's current height toward the summed item height, then ends
                // on WRAP_CONTENT so the rows size the container. From 60 px toward 320 px at time
                // 0.5, the height is 60 + 130 = 190.
                mItemsContainerLayoutParams.height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : initialHeight + (int) ((mItemsContainerHeight - initialHeight) * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(DURATION);
        startAnimation(a);
    }

    public void setOnExpandListener(OnExpandListener onExpandListener){
        mOnExpandListener = onExpandListener;
    }

    public interface OnItemSelectedListener {

        void onItemSelected(int selectedIndex);
    }

    public interface OnExpandListener{
        void onExpand();
    }
}
