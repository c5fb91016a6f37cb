/*
 * A settings cell that lists hypo contact persons, each shown as an item view stored in a map
 * keyed by the person. The map and the container's children are changed together, the add row and
 * the empty text follow edit mode and the item count, and item clicks are sent on: edit clicks to
 * the modify listener, others to the remove listener. It implements HypoContactView for the
 * controller; its auto-SMS methods do nothing.
 */
package com.cynevia.darioandroid.fragments.settings.RealTimeAlerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.fragments.settings.diabetes.ChangeListener;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesHypoContactItem;
import com.cynevia.darioandroid.fragments.settings.diabetes.HypoContactRemoveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiabetesHypoContactCell extends FrameLayout implements HypoContactView {


    /**
     * Null until the first setEditMode, so the first call always applies; while null the empty
     * text stays hidden and new items keep their own default mode.
     */
    private Boolean mIsEditMode;
    private View mAddItem;

    private ViewGroup mItemsContainer;

    /**
     * Keyed by person, so a person equal to one already present (by that class's equals and
     * hashCode) is not added twice; iteration follows hash order, not display order.
     */
    private Map<HypoContactPerson, DiabetesHypoContactItem> mItems = new HashMap<>();
    private View mEmptyContactView;
    private TextView mTitleView;
    private HypoContactRemoveListener mModifyListener;
    private HypoContactRemoveListener mRemoveListener;
    /**
     * Told after each add and remove whether the list is now empty; clear does not notify it.
     */
    private ChangeListener<Boolean> mChangeListener;

    public DiabetesHypoContactCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.diabetes_hypo_contact_cell, this);
        mItemsContainer = (ViewGroup) findViewById(R.id.hypo_contact_container);
        mAddItem = findViewById(R.id.hypo_add_item);
        mTitleView = (TextView) findViewById(R.id.hypo_contact_cell_title);
        mEmptyContactView = findViewById(R.id.hypo_empty_text);
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Skips the work when the mode is unchanged.
        if (mIsEditMode == null || mIsEditMode != editMode) {
            mIsEditMode = editMode;

            if (editMode) {
                mAddItem.setVisibility(View.VISIBLE);
            } else {
                mAddItem.setVisibility(View.GONE);
            }

            updateEmptyContactViewVisibility();

            for (DiabetesHypoContactItem item : mItems.values()) {
                item.setEditMode(editMode);
            }
        }
    }

    public void setAddItemClickListener(OnClickListener addClickListener) {
        mAddItem.setOnClickListener(addClickListener);
    }

    public void setModifyItemClickListener(HypoContactRemoveListener modifyListener) {
        mModifyListener = modifyListener;
    }

    public void setRemoveItemClickListener(HypoContactRemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    @Override
    public void addHypoContact(final HypoContactPerson person) {
        if (!mItems.containsKey(person)) {

            DiabetesHypoContactItem hypoContactItem = new DiabetesHypoContactItem(getContext());
            hypoContactItem.setPerson(person);
            hypoContactItem.setListener(new DiabetesHypoContactItem.HypoContactClickListener() {
                @Override
                public void onItemClick(boolean isEditClick, HypoContactPerson person) {
                    // Edit clicks go to the modify listener and other clicks go to the remove
                    // listener; a listener that is not set makes the click do nothing.
                    if (isEditClick) {
                        if (mModifyListener != null) {
                            mModifyListener.onHypoItemRemove(person);
                        }
                    } else {
                        if (mRemoveListener != null) {
                            mRemoveListener.onHypoItemRemove(person);
                        }
                    }
                }
            });

            // New items take the cell's current mode once it is known.
            if (mIsEditMode != null) {
                hypoContactItem.setEditMode(mIsEditMode);
            }

            mItems.put(person, hypoContactItem);
            // Inserted at index 0, so the newest contact is shown first.
            mItemsContainer.addView(hypoContactItem, 0);

            updateEmptyContactViewVisibility();

            if (mChangeListener != null) {
                // Always false after an add, since the map now holds at least one item.
                mChangeListener.onChanged(mItems.isEmpty());
            }
        }
    }

    private void updateEmptyContactViewVisibility() {
        // The empty text shows only when edit mode is known and off and no items remain; before
        // the first setEditMode it stays hidden.
        mEmptyContactView.setVisibility((mIsEditMode != null && !mIsEditMode) && mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void removeHypoContact(HypoContactPerson person) {
        // The map entry and its view are removed together, keeping the two in step.
        mItemsContainer.removeView(mItems.remove(person));

        updateEmptyContactViewVisibility();

        if (mChangeListener != null) {
            mChangeListener.onChanged(mItems.isEmpty());
        }
    }

    @Override
    public void setHypoContactViewTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Removes every item view and empties the map without notifying the change listener.
     */
    public void clear() {
        for (DiabetesHypoContactItem item : mItems.values()) {
            mItemsContainer.removeView(item);
        }
        mItems.clear();

        updateEmptyContactViewVisibility();
    }

    @Override
    public List<HypoContactPerson> getHypoContacts() {
        // Returns a new list, so callers can change it without affecting the cell; its order
        // follows the map, not the screen.
        return new ArrayList<>(mItems.keySet());
    }

    public void setChangeListener(ChangeListener<Boolean> changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * This cell has no auto-SMS control; the three auto-SMS methods ignore their input and
     * getAutoSendSmsValue always returns 0.
     */
    @Override
    public void setAutoSendSmsCheckBoxListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        //Do nothing
    }

    @Override
    public int getAutoSendSmsValue() {
        //Do nothing
        return 0;
    }

    @Override
    public void setAutoSmsCellValue(boolean autoSms) {
        //Do nothing
    }

    @Override
    public void setHypoContactAddClickListener(OnClickListener addClickListener) {
        setAddItemClickListener(addClickListener);
    }

    @Override
    public void setHypoContactModifyItemClickListener(HypoContactRemoveListener hypoContactModifyItemClickListener) {
        setModifyItemClickListener(hypoContactModifyItemClickListener);
    }

    @Override
    public void setHypoContactRemoveClickListener(HypoContactRemoveListener hypoContactRemoveClickListener) {
        setRemoveItemClickListener(hypoContactRemoveClickListener);
    }

    @Override
    public void clearHypoContactCell() {
        clear();
    }
}
