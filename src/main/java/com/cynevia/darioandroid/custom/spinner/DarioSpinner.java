/*
 * A spinner-like header that shows the selected string and, when tapped, opens a
 * DarioSpinnerDialog placed just below itself, listing the same strings. The header and the inner
 * DropDownAdapter share mItems and mSelectedIndex: the index sets the title and marks the selected
 * row. Choosing a row dismisses the dialog, updates the title and notifies the listener. The arrow
 * view turns 180 degrees on open and back when the dialog is dismissed or cancelled. setItems must
 * run before the popup is shown, since the title and adapter both read mItems.
 */
package com.cynevia.darioandroid.custom.spinner;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.logbook.tools.OnItemSelectListener;

import java.util.List;

public class DarioSpinner extends FrameLayout
        implements AdapterView.OnItemClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    private List<String> mItems;
    private OnItemSelectListener mItemSelectListener;
    private DarioSpinnerDialog mPopup;
    private LayoutInflater mInflater;

    private View mArrowView;
    private TextView mTitleView;

    /**
     * Index into mItems; it is not range-checked, so it must be valid for the current list.
     */
    private int mSelectedIndex;

    public DarioSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());

        // Content is inflated directly into this layout, so a subclass layout from
        // getHeaderResourceId must contain the arrow and title ids.
        View content = mInflater.inflate(getHeaderResourceId(), this, true);
        mArrowView = content.findViewById(R.id.spinner_arrow);
        mTitleView = (TextView) content.findViewById(R.id.title);
        mTitleView.setGravity(Gravity.LEFT);
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPopupShown())
                    dismissPopup();
                else
                    showPopup();
            }
        });
    }

    /**
     * setSelection only updates the index and title, so the listener is not called for this
     * initial selection.
     */
    public void setItems(List<String> items, int selectedIndex, OnItemSelectListener listener) {
        mItems = items;
        setSelection(selectedIndex);
        setItemSelectListener(listener);
    }

    /**
     * Resets the selection to the first item; the list must not be empty, as get(0) throws
     * otherwise.
     */
    public void setItems(List<String> items) {
        mItems = items;
        setSelection(0);
    }

    public void setItemSelectListener(OnItemSelectListener itemSelectListener) {
        mItemSelectListener = itemSelectListener;
    }

    public void setSelection(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        mTitleView.setText(mItems.get(selectedIndex));
    }

    public int getSelection() {
        return mSelectedIndex;
    }

    private boolean isPopupShown() {
        return mPopup != null && mPopup.isShowing();
    }

    private void dismissPopup() {
        mPopup.dismiss();
    }


    public void showPopup() {
        // The header's screen position places the dialog directly below it: a header at (40, 300)
        // with height 60 puts the list at (40, 360), matching the header's width.
        int[] listPosition = new int[2];
        getLocationOnScreen(listPosition);

        // A new dialog is built on every open, and mPopup keeps the latest one for isPopupShown.
        mPopup = new DarioSpinnerDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mPopup
                .setSingleChoiceItems(new DropDownAdapter(), mSelectedIndex, this)
                .setCancelListener(this)
                .setDismissListener(this)
                .show();

        // Window attributes are changed after show(); with top-left gravity, x and y act as
        // absolute offsets from the screen's corner.
        Window window = mPopup.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        wlp.x = listPosition[0];
        wlp.y = listPosition[1] + getHeight();
        wlp.gravity = Gravity.TOP | Gravity.LEFT;

        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.width = getWidth();
        wlp.horizontalMargin = 0;
        wlp.verticalMargin = 0;

        window.setAttributes(wlp);

        // Posted, so the opening rotation starts after the current message has been handled.
        post(new Runnable() {
            @Override
            public void run() {
                rotateBtn(false);
            }
        });
    }

    /**
     * With isDefault true the arrow turns from 180 back to 0 degrees, and with false from 0 to
     * 180, around its centre in 150 ms; fillAfter keeps the final angle.
     */
    private void rotateBtn(boolean isDefault) {
        Animation rotateAnimation = new RotateAnimation(
                isDefault ? 180.F : 0.F, isDefault ? 0.F : 180.F,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);

        mArrowView.startAnimation(rotateAnimation);
    }

    public void hideDropDown() {
        if (isPopupShown()) {
            dismissPopup();
            rotateBtn(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        rotateBtn(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        rotateBtn(true);
    }


    protected int getDropDownResourceId() {
        return R.layout.spinner_dropdown_item;
    }

    protected int getHeaderResourceId() {
        return R.layout.header_spinner_item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setItemSelected(position);
    }

    /**
     * Works for both row taps and calls from code; unlike setSelection, it notifies the listener.
     */
    public void setItemSelected(int position) {
        if(isPopupShown())
            dismissPopup();
        mSelectedIndex = position;
        mTitleView.setText(mItems.get(position));
        if (mItemSelectListener != null)
            mItemSelectListener.onItemSelected(position);
    }

    public class DropDownAdapter implements ListAdapter, SpinnerAdapter {


        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            View content = mInflater.inflate(getDropDownResourceId(), parent, false);
            // A new row is inflated each time and convertView is not reused; the wrapper marks
            // itself selected on layout when its position equals mSelectedIndex, so the selected
            // state can style that row.
            FrameLayout layout = new FrameLayout(parent.getContext()) {
                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                    super.onLayout(changed, left, top, right, bottom);
                    if (position == mSelectedIndex) setSelected(true);
                }
            };
            layout.addView(content);
            TextView titleText = (TextView) content.findViewById(R.id.title);
            titleText.setText(getItem(position));
            return layout;
        }

        /**
         * Observers are not kept, so changes to mItems while the list is shown are not pushed to
         * it.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }


        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getDropDownView(position, convertView, parent);
        }


        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }
    }


}
