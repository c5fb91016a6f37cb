/*
 * Vertical drop-down with a header row showing the current choice and a list of rows beneath. The
 * list opens and closes by animating its height while an arrow rotates. setItems builds the rows
 * and the initial selection. Tapping the header or any row toggles the list, and tapping a row
 * also moves the selection and reports its index. mIsDropListShown tracks the open state, and
 * rotateBtn reads it before changeDropListState flips it.
 */
package com.cynevia.darioandroid.fragments.reminders.main;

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

public class ReminderDropDownView extends LinearLayout {

    private ImageView mDropDownArrowView;
    private LinearLayout mItemsContainer;
    /**
     * Set only in a post() callback once the container is attached. expand and collapse write
     * heights through it, so they depend on it being set.
     */
    private LayoutParams mItemsContainerLayoutParams;

    private boolean mIsDropListShown;
    /**
     * Full list height, ITEM_HEIGHT times the item count. It is the expand target and the basis of
     * the derived duration.
     */
    private int mItemsContainerHeight;
    private List<String> mValues;
    private int mSelectedIndex;

    /**
     * A value of 0 or below makes getExpandDuration derive the time from the list height. The
     * constructor sets 300, so the derived path is used only after a caller sets a value of 0 or
     * below.
     */
    private long expandDuration=-1;

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

    private TextView mReminderMainRow;
    private final int ITEM_HEIGHT;

    public ReminderDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        ITEM_HEIGHT = (int) getResources().getDimension(R.dimen.reminder_fragment_drop_down_list_item_height);
        setExpandDuration(300);
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.reminder_drop_down_view_layout, this);
        View reminderMainView = findViewById(R.id.reminder_main_container);
        mDropDownArrowView = (ImageView) reminderMainView.findViewById(R.id.reminder_drop_down_arrow);
        mReminderMainRow = (TextView) reminderMainView.findViewById(R.id.reminder_main_row);

        mItemsContainer = (LinearLayout) findViewById(R.id.items_container);

        reminderMainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDropListState();
            }
        });

        mItemsContainer.post(new Runnable() {
            @Override
            public void run() {

                mItemsContainerLayoutParams = (LayoutParams) mItemsContainer.getLayoutParams();
            }
        });
    }

    /*
     * rotate the arrow and show or hide the items list
     */
    private void changeDropListState() {
        // The arrow must rotate before the flip below, because rotateBtn picks its direction from
        // the current open state.
        rotateBtn();
        if (mIsDropListShown) collapse();
        else expand();

        mIsDropListShown = !mIsDropListShown;
    }

    /**
     * A selIdx outside 0 to size-1 leaves no row selected and the header text unchanged. The
     * listener is called on every row tap, so it must not be null.
     */
    public void setItems(List<String> values, final OnItemSelectedListener onItemSelectedListener, int selIdx) {
        mValues = values;
        mItemsContainerHeight = ITEM_HEIGHT * values.size();
        mSelectedIndex = selIdx;

        mItemsContainer.removeAllViews();

        int index = 0;
        for (final String value : values) {
            final int finalIndex = index;
            TextView rowView = (TextView) inflate(getContext(), R.layout.reminder_drop_down_view_item_layout, null);
            rowView.setText(value);
            rowView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row is only reachable while the list is open, so this call closes the
                    // list.
                    changeDropListState();

                    //uncheck prev selection.
                    View prevView = mItemsContainer.getChildAt(mSelectedIndex);
                    if (prevView != null) prevView.setSelected(false);

                    //update
                    mItemsContainer.getChildAt(finalIndex).setSelected(true);
                    mSelectedIndex = finalIndex;
                    mReminderMainRow.setText(value);

                    onItemSelectedListener.onItemSelected(mSelectedIndex);
                }
            });

            mItemsContainer.addView(rowView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ITEM_HEIGHT));

            //init the current selection
            index++;
            // index is increased before this check, so index - 1 is the row just added. For selIdx
            // 2, the third row is marked.
            if(index -1 == mSelectedIndex){
                rowView.setSelected(true);
                mReminderMainRow.setText(value);
                mReminderMainRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * idx must be valid for both the rows and mValues. Unlike a row tap, this call neither toggles
     * the list nor calls the listener.
     */
    public void setSelectedIndex(int idx) {
        View prevView = mItemsContainer.getChildAt(mSelectedIndex);
        if (prevView != null) prevView.setSelected(false);
        mItemsContainer.getChildAt(idx).setSelected(true);
        mReminderMainRow.setText(mValues.get(idx));
        mSelectedIndex = idx;
    }

    private void rotateBtn() {
        // Turns from 180 to 0 degrees when open and from 0 to 180 when closed, about the arrow's
        // centre. setFillAfter keeps the final angle after the animation ends.
        RotateAnimation rotate = new RotateAnimation(mIsDropListShown ? 180 : 0, mIsDropListShown ? 0 : 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(getExpandDuration());
        rotate.setFillAfter(true);
        mDropDownArrowView.startAnimation(rotate);
    }

    public void collapse() {
        // Shrinks from the measured height. For 200 px at interpolated time 0.25, the height is
        // 200 - 50 = 150, and at time 1 it is set to exactly 0. The animation runs on this view
        // but resizes the container, so requestLayout is called on each frame.
        final int initialHeight = mItemsContainer.getHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) mItemsContainerLayoutParams.height = 0;
                else mItemsContainerLayoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(getExpandDuration());
        startAnimation(a);
    }

    public void expand() {

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end, the height becomes WRAP_CONTENT rather than the computed total, so
                // the final height follows the actual rows. For 4 rows of 48 px, the height at
                // time 0.5 is 96.
                if (interpolatedTime == 1) mItemsContainerLayoutParams.height = LayoutParams.WRAP_CONTENT;
                else mItemsContainerLayoutParams.height = (int) (mItemsContainerHeight * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(getExpandDuration());
        startAnimation(a);
    }

    private long getExpandDuration(){
        // Derived time is twice the list height in dp. For a 300 px list at density 2, that is 150
        // dp and 300 ms.
        return expandDuration >0 ? expandDuration : (int) (mItemsContainerHeight / getContext().getResources().getDisplayMetrics().density) * 2;
    }

    public void setExpandDuration(long duration) {
        this.expandDuration = duration;
    }
}
